/*
 * Tab host for the collect, publish and message screens, with a refresh button that sends a
 * refresh message to the handler the current tab registered in MyApp. It opens on the collect tab,
 * or on the message tab when the launching intent carries currentTab equal to 2. The back key asks
 * for confirmation before finishing.
 */
package com.qualevio.weilin;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

public class MyBasic extends TabActivity {
	
	private ImageButton refreshButton;
	/**
	 * Distinct what codes, one per tab, sent by the refresh button.
	 */
	public static final int REFRESH_COLLECT=17734;
    public static final int REFRESH_PUBLISH=17735;
    public static final int REFRESH_MESSAGE = 17736;
	private Resources res;
	private MyApp myApp;
	private TabHost tabHost ;
	Handler handler;
	private SharedPreferences prefs;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybasic);
		refreshButton =(ImageButton)findViewById(R.id.btnNavRefreshMine);
		res = getResources();
		tabHost = getTabHost();
		//我的收藏
		View tab1 = View.inflate(this, R.layout.mybasic_tableft, null);
    	TextView collect = (TextView)tab1.findViewById(R.id.txtmybasic_tableft);
    	collect.setText(R.string.Mycollect);
		// The order of addTab calls fixes the indices 0, 1 and 2 that the refresh switch and the
		// currentTab extra rely on.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("Mycollect").setIndicator(tab1).setContent(new Intent(MyBasic.this,MyCollect.class));  
		tabHost.addTab(spec1); // 加入第1个tab
        //我的发布
		View tab2 = View.inflate(this, R.layout.mybasic_tabmiddle, null);
		TextView publish = (TextView) tab2.findViewById(R.id.txtmybasic_tabmiddle);
		publish.setText(R.string.minerelease);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("MyPublish").setIndicator(tab2).setContent(new Intent(MyBasic.this,MyPublish.class));  
		tabHost.addTab(spec2); // 加入第2个tab
         //我的消息
		View tab3 = View.inflate(this, R.layout.mybasic_tabright, null);
		TextView myMessage = (TextView) tab3.findViewById(R.id.txtmybasic_tabright);
		myMessage.setText(R.string.MyMessage);
		TabHost.TabSpec spec3 = tabHost.newTabSpec("MyMessage").setIndicator(tab3).setContent(new Intent(MyBasic.this,MyMessage.class));   
       	tabHost.addTab(spec3); // 加入第3个tab 
        tabHost.setCurrentTab(0);
        refreshButton.setOnClickListener(new View.OnClickListener(){
	             public void onClick(View v){
	            	   // The current index picks the target: 0 goes to the collect handler, 1 to
	            	   // the publish handler and 2 to the message handler.
	            	   int i = tabHost.getCurrentTab();
	            	   Log.e("f",i+":当前的tab是~~~");
	            	   myApp=(MyApp)getApplication();   
	                   // A fresh Message is built on each click, because a Message cannot be sent
	                   // again while it is still queued.
	                   Message message = new Message();
	                   switch(i){
	                     case 0:   
	                    	 message.what = REFRESH_COLLECT;
	                 	     // This is null until MyCollect has registered its handler in MyApp.
	                 	     handler=myApp.getCollectHandler();
	                 	     Log.e("f","向tab"+i+"发送刷亲请求");
	                 	     handler.sendMessage(message);
	                 	     break;
	                     case 1:
	                    	 message.what = REFRESH_PUBLISH;
	                    	 handler = myApp.getPublishHandler();
		                 	 Log.e("f","向tab"+i+"发送刷亲请求");
		                     handler.sendMessage(message);
		                 	 break;
	                     case 2:
	                    	 message.what = REFRESH_MESSAGE;
	                    	 Log.e("f","向tab"+i+"发送刷亲请求");
	                    	 handler =  myApp.getMessageHandler();
	                 	     handler.sendMessage(message);
	                 	     break;
	                   }      
	               }  
        } );
        Intent intent = getIntent();
        // Without extras the tab stays at 0, as set above.
        if(intent.getExtras()==null)  
        	Log.e("f","myBASIC");
        else{
        	 // getInt returns 0 for a missing key, so only an explicit value of 2 switches to the
        	 // message tab.
        	 if(intent.getExtras().getInt("currentTab")==2)
        		 tabHost.setCurrentTab(2);
        }
		}


    @Override
	protected void onResume() {
		 super.onResume();
		 prefs = getSharedPreferences("currentTab", MODE_PRIVATE);
		 // Defaults to 0 when nothing is stored; the value is only logged here, and the tab is
		 // chosen in onCreate.
		 int curTab = prefs.getInt("curTab", 0);
		 Log.e("f","ehnehaolaskdjf;laskdjf;asldkfjas;lkdfjasd"+curTab);
	}
    public void showTips(){
    	AlertDialog dialog = new AlertDialog.Builder(MyBasic.this)
		.setTitle(getString(R.string.note))
		.setMessage(getString(R.string.quitProgramComfirm))
		.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
	                    finish();
					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create();
		dialog.show();
      }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check means holding the key down opens only one confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && (event.getRepeatCount() == 0) ) {
                showTips();
        }
		return false;	  
	}
}

/*
 * Shows a list of hot posts for one community and opens a detail screen when a row is tapped. Each
 * onResume reads communityID and communityName from the launching intent, sets the title and
 * starts a background thread that fetches the list through InformationController. That thread
 * stores the list in inforList and posts UPDATEVIEW to the handler, which runs updateview on the
 * main thread to attach a MessageAdapter. The item click listener reads the same inforList and
 * packs the chosen entry into a Bundle for Detail.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.business.InformationController;
import com.qualevio.entities.HttpResult;
import com.qualevio.entities.Information;
import com.qualevio.entities.InformationImage;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class HotActivity extends Activity{
	private Context context = this;
	private TextView communtityNameTv;
	private ListView lstviewMessage;
	private Resources res;
	private HttpResult result;
	private Information info;
	private Intent intent;
	private List<Information> inforList;
	private int communityID;
	private String communityName;
	/**
	 * Message code the fetch thread sends; handleMessage ignores any other what value.
	 */
	final int UPDATEVIEW=0x5411;
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot);
		setUpViews();
		setUpListeners();
		// Created on the main thread in onCreate, so it is bound to the main looper and updateview
		// touches views there; onCreate always runs before onResume, so the handler exists before
		// the fetch thread can send to it.
		handler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					if(msg.what==UPDATEVIEW)
						updateview();
				}
			};
		
	}
	private void updateview(){
		// A new adapter is built on every update and replaces the previous one, so the list shows
		// exactly the latest inforList.
		MessageAdapter adapter = new MessageAdapter(this, inforList, lstviewMessage);
	    lstviewMessage.setAdapter(adapter);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(context);
		Intent i = getIntent();
		// Falls back to -1 when the extra is absent, and that value is passed unchanged to
		// getHotCommunity.
		communityID = i.getIntExtra("communityID", -1);
		communityName = i.getStringExtra("communityName");
		communtityNameTv.setText(communityName);
        
		  // The fetch runs on every resume, so coming back to this screen reloads the list.
		  Thread t = new Thread() {
				@Override
				public void run() {
					InformationController ic = new InformationController(context);
					result = ic.getHotCommunity(communityID);
					// Unchecked cast: result.object is expected to hold a List of Information.
					inforList = (List<Information>)result.object;
					Message msgs = new Message();
					msgs.what = UPDATEVIEW;
					handler.sendMessage(msgs);			
				}		  
			  }; 	
		  t.start();
	}
	
	private void setUpViews() {
		lstviewMessage = (ListView) findViewById(R.id.hot_lstviewMessage);
		communtityNameTv = (TextView) findViewById(R.id.hot_txtCommunity);	
	}

	private void setUpListeners() {
		
		lstviewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
			  // Positions past the end of the list are skipped; with 5 items, position 5 does
			  // nothing.
			  if(position<=inforList.size()-1){
				  Log.e("k","点击了-"+position);
				  info =inforList.get(position);
				  Log.e("k","点击了--"+position);
				  intent= new Intent(HotActivity.this,Detail.class);
				  Bundle mbundle = new Bundle();			
				  mbundle.putInt("UserId",info.userID );
				  Log.e("k","点击了---"+position);
				  mbundle.putString("Username", info.username);
				  mbundle.putString("Community", info.community);
				  Log.e("k","点击了----"+position);
				  mbundle.putString("Createdtime", info.createdtime);
				  mbundle.putString("Introduce", info.text);
				  Log.e("k","点击了-----"+position);
				  res = getResources();
				  // The price is wrapped between two string resources, so a price of 30 gives the
				  // yang text, a space, 30, then the yuan text.
				  mbundle.putString("Price", res.getString(R.string.yang)+" "+info.price+res.getString(R.string.yuan));
				  
				  Log.e("k","点击了------"+position);
			      // Each image URL goes under a numbered key and Count tells Detail how many keys
			      // to read; 3 images give OriginalPic0, OriginalPic1, OriginalPic2 and Count 3.
			      int i,count=info.informationImageList.size();
			      for(i=0;i<count;i++){
			    	  Log.e("k","点击了--------"+position);
			    	  InformationImage infoImage = info.informationImageList.get(i);
			    	  mbundle.putString("OriginalPic"+i, infoImage.originalPic);
			       }
			      mbundle.putInt("Count",count);
			      mbundle.putInt("InformationId", info.informationID);
			      intent.putExtras(mbundle);
			      Log.e("k","点击了-----"+position);
			      startActivity(intent);
				  }
			   }catch(Exception ex){}		
			}
			
		});

	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Paired with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(context);
	}

}

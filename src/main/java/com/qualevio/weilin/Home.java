/*
 * Drives the home screen, which lists posts for the user's current community and also handles
 * switching communities, choosing communities by location and checking for an app update. Network
 * work runs on a five-thread pool in the Get…Thread runnables. Each runnable stores its result in
 * a shared field (communityResult, infoResult, locationResult) and then posts an empty Message to
 * a matching Handler, which reads that field on the UI thread. The usual chain starts in onResume,
 * which loads the community list. Its handler picks the current community and starts a message
 * load, or starts a location lookup when the list is empty, and that lookup's handler opens a
 * multi-choice dialog. PressCount, MaxId and SinceId must be set before a GetMessageThread is
 * submitted, because refreshList reads them on the worker thread to choose between initial load,
 * paging and refresh.
 */
package com.qualevio.weilin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.business.CommunityController;
import com.qualevio.business.InformationController;
import com.qualevio.business.VersionController;
import com.qualevio.entities.Community;
import com.qualevio.entities.HttpResult;
import com.qualevio.entities.Information;
import com.qualevio.entities.InformationImage;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.HttpHelper;
import com.qualevio.tools.IOHelper;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Home extends ActivityBase
{
	/**
	 * Size of the fixed pool created in setUpViews; every network runnable of this screen shares
	 * it.
	 */
	private static int THREADPOOL_SIZE = 5; 
												
	private Intent intent, intentDetaiMyPublic;
	private MessageAdapter msgAdapter;
	private LocationAdapter locAdapter;

	private ListView lstviewMessage;
	private ListView lstviewPopupw, lstviewDialog;
	private ProgressDialog dialog;
	private ProgressDialog prodialogGetCommunityList, prodialogGetLocationList, prodialogGetMessageList;
	private ImageButton imgbtnPublish, imgbtnRefresh;
	private LinearLayout linelayoutLstviewMessage_footer, linelayoutLstviewMessage_footerLayout, firstPageSecondLayout, 
																linelayoutMoreMessage, linelayoutLoading; 
	private RelativeLayout relalayoutPopwindowListview_footer, relalayoutLocationCommunity;	
	private Button btnPublishNoMessage, goToSquare;
	Button btnGetLocation;
	LinearLayout linelayoutNoMessage;
	private PopupWindow popwindow;
	private AlertDialog alertdialogBuilder;
	private Information info;
	private TextView txtCommunity;
	private View mPopupW;
	private DisplayMetrics dm;
	private ExecutorService executorService;  //管理线程
	private Resources res;
	
	/**
	 * Mode of the next message load, one of INIT, MORE_CLICK or REFRESH_CLICK. refreshList picks
	 * the controller call from it, and GetMessageHandler uses it to decide whether to replace or
	 * append the list.
	 */
	private int PressCount = 0;
	private final int 
				REFRESH_CLICK = 2, 
				MORE_CLICK = 1,
				INIT = 0;
	/**
	 * CountIsCurrent is the index into communityList of the entry flagged isCurrent. MaxId is the
	 * id of the last listed post, sent when paging, and SinceId the id of the first, sent on
	 * refresh. The two request codes let onActivityResult tell which detail screen returned.
	 */
	private int CountIsCurrent = 0,
				MaxId = 0,
				SinceId = 0,
			    CheckedCommunityId = 0,
			    requestCode1=23,
			    requestCode2=32;

	/**
	 * inforListAdd holds only the batch from the latest load, so its size tells whether another
	 * page may exist.
	 */
	private List<Information> inforList, inforListAdd;  //主页消息列表
	private List<Community> communityList, communityListGetLocation, communityListAdd;        //主页社区列表
	private Community communityInfo;
	private Handler getCommunityListHandler, getMsgHandler, getLocationHandler;
	private String[] communityGet;
	private boolean[] Checked;
	
	/**
	 * Written by the worker runnables and read by the handlers once the posted message arrives;
	 * each load replaces the previous result object.
	 */
	HttpResult communityResult, infoResult, locationResult;
	/**
	 * Stays 0 until the first message load finishes, after which refreshList sets it to the page
	 * length of 20.
	 */
	int pageSize = 0;

	int communityId;
	int refreshCount = 0;
	/**
	 * Result of the most recent network check; onCreate, setUpViews and the click listeners branch
	 * on it.
	 */
	boolean flag;
	
	String downLoadUrl="";
	DialogHelper dialogHelper;
	

	private Context context = this;
	
	
	protected void onCreate(Bundle savedInstanceState)
	{
	  
		// Setup is wrapped so that any exception during view lookup or listener wiring is
		// swallowed and the activity stays open.
		try {
			
				super.onCreate(savedInstanceState);
				setContentView(R.layout.home);
				Log.i("gzf", "{Home--oncreate}");
				
				// Views must be looked up before setUpListeners attaches listeners to them.
				setUpViews();
				setUpListeners();
				
				if (flag) {
				
				// The update check does network I/O before it posts its dialog, so it runs on its
				// own thread rather than the UI thread.
				Runnable task = new Runnable() {
					public void run() {
		
						try
						{
							Log.i("gzf","检测是否有心版本：{Home}");
							showUpdateDialog();
						} 
						catch(Exception ex)
						{
						}
					}
				};
				new Thread(task).start();
				}

        }
		catch(Exception ex)
		{
		}
	
	}

	/**
	 * Inflates the two list footers, finds the views, creates the three handlers and the pool, and
	 * prepares one spinner dialog per kind of load. The handlers use the no-argument constructor,
	 * so they bind to the looper of the calling thread, which is the UI thread when called from
	 * onCreate.
	 */
	private void setUpViews()
	{
		dialogHelper = new DialogHelper(context);
		infoResult = new HttpResult();
		communityResult = new HttpResult();
		getCommunityListHandler = new GetCommunityListHandler();
		getLocationHandler = new GetLocationHandler();
		getMsgHandler = new GetMessageHandler();
		linelayoutLstviewMessage_footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listfooter_moremessage, null);
		relalayoutPopwindowListview_footer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.listfooter_popwindowlstview, null);
		linelayoutMoreMessage = (LinearLayout) linelayoutLstviewMessage_footerLayout.findViewById(R.id.linelayoutMoreMessage);
		linelayoutLstviewMessage_footer = (LinearLayout) linelayoutLstviewMessage_footerLayout.findViewById(R.id.linelayoutLstviewMessage_footer);
		firstPageSecondLayout = (LinearLayout) findViewById(R.id.firstPageSecondLayout);
		relalayoutLocationCommunity = (RelativeLayout) relalayoutPopwindowListview_footer.findViewById(R.id.LocationCommunity);
		linelayoutLoading = (LinearLayout) linelayoutLstviewMessage_footerLayout.findViewById(R.id.linelayoutLoading);
		btnPublishNoMessage = (Button) findViewById(R.id.btnPublishNoMessage);
		imgbtnPublish = (ImageButton) findViewById(R.id.imgbtnPublish);
		imgbtnRefresh = (ImageButton) findViewById(R.id.imgbtnRefresh);
		txtCommunity = (TextView) findViewById(R.id.txtCommunity);
		lstviewMessage = (ListView) findViewById(R.id.lstviewMessage);		
		// Because it is added as a footer view, this row sits at position inforList.size(); the
		// item click listener relies on that to ignore it.
		lstviewMessage.addFooterView(linelayoutLstviewMessage_footerLayout);
		mPopupW = LayoutInflater.from(this).inflate(R.layout.popwindowlayout_basic, null);
		lstviewPopupw =(ListView)	mPopupW.findViewById(R.id.PopupwindowListView);
		lstviewPopupw.addFooterView(relalayoutPopwindowListview_footer);
		btnGetLocation = (Button) findViewById(R.id.btnGetLocationFirstPage);
		linelayoutNoMessage = (LinearLayout) findViewById(R.id.linelayoutNoMessage);
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		res =	getResources();
		prodialogGetCommunityList = new ProgressDialog(this);
		prodialogGetCommunityList.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialogGetCommunityList.setTitle(R.string.txtWait);
		prodialogGetCommunityList.setMessage(res.getText(R.string.txtNowGetCommunityList));
		prodialogGetLocationList = new ProgressDialog(this);
		prodialogGetLocationList.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialogGetLocationList.setTitle(R.string.txtWait);
		prodialogGetLocationList.setMessage(res.getText(R.string.txtNowGetLocation));
		prodialogGetMessageList = new ProgressDialog(this);
		prodialogGetMessageList.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prodialogGetMessageList.setTitle(R.string.txtWait);
		prodialogGetMessageList.setMessage(res.getText(R.string.txtNowLoding));
		// All footer parts start hidden; GetMessageHandler reveals the "more" row only once a full
		// page is listed.
		linelayoutLstviewMessage_footer.setVisibility(View.GONE);
		linelayoutMoreMessage.setVisibility(View.GONE);
		linelayoutLoading.setVisibility(View.GONE);
		goToSquare = (Button) findViewById(R.id.btnGotoSquare);
		
		// With a working network the location button is hidden and the community list is fetched.
		// Otherwise the button stays visible so the user can start the location flow by hand.
		if(flag) {
			
			btnGetLocation.setVisibility(View.GONE);
			executorService.submit(new GetCommunityListThread());
			prodialogGetCommunityList.show();
		}
		else
			btnGetLocation.setVisibility(View.VISIBLE);
	}

	private void setUpListeners()
	{
		btnGetLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				try
				{  
					// Each tap repeats the network check and stores it in flag before starting the
					// location lookup; without a network the tap does nothing.
					flag = new HttpHelper(context).CheckNetwork();
					if(flag) {
						executorService.submit(new GetLocationThread());
						// popwindow stays null until the community title has been tapped at least
						// once.
						if (popwindow != null) popwindow.dismiss(); 
						prodialogGetLocationList.show();
					}
				}
				catch(Exception ex)
				{ 
					System.out.println("------------>btnGetLocation： "+ex.getMessage());
				}
			}
		});

		// Tab switches are delegated to the parent activity, which must be a HomeBasic or the cast
		// throws.
		goToSquare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((HomeBasic) getParent()).setCurrentTab(3); 
			}
		});

		imgbtnPublish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Records an analytics event through MobclickAgent before switching to the publish
				// tab.
				MobclickAgent.onEvent(context, "home_nav_publish"); 
				((HomeBasic) getParent()).setCurrentTab(2);
			}
		});

		btnPublishNoMessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(context, "home_list_btnPublish_NoMessage"); 
				((HomeBasic) getParent()).setCurrentTab(2); 
			}
		});

		imgbtnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				MobclickAgent.onEvent(context, "home_nav_refresh");
				
				flag = new HttpHelper(context).CheckNetwork();
				if(flag) {
					// SinceId becomes the id of the first listed post, or 0 when nothing is
					// listed, and the refresh request is made from that id.
					if (inforList != null && inforList.size() != 0)
						SinceId = inforList.get(0).informationID;
					else
						SinceId = 0;
					// PressCount must be set before submitting, because the worker reads it inside
					// refreshList.
					PressCount = REFRESH_CLICK;
					executorService.submit(new GetMessageThread());
					prodialogGetMessageList.show();
				}
				else
					dialogHelper.confirm(getString(R.string.networkUnAccessNote));
			}
		});

		txtCommunity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					flag = new HttpHelper(context).CheckNetwork();
					if(flag) {
					dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Half the title width is the base of the horizontal offset, so the popup's x
					// position follows the title's current width.
					int half = txtCommunity.getWidth() / 2;
					popwindow = new PopupWindow(mPopupW, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					// The popup is anchored under the title only for widths of exactly 240, 320 or
					// 480 pixels, each with its own fixed shift. The window object itself is
					// created for every width.
					if (dm.widthPixels == 240)
					{
					popwindow.showAsDropDown(txtCommunity, half - 80, -3);
					}
					if (dm.widthPixels == 320)
					{
					popwindow.showAsDropDown(txtCommunity, half - 105, -5);
					}
					if (dm.widthPixels == 480)
					{
					popwindow.showAsDropDown(txtCommunity, half - 155, -5);
					}
					// These settings are applied after showing and take effect through update().
					// The background drawable is what lets the window respond to touches outside
					// it.
					popwindow.setFocusable(true);
					popwindow.setOutsideTouchable(true);
					popwindow.setBackgroundDrawable(new BitmapDrawable());
					popwindow.update();

					// The listener is attached again on every tap of the title, replacing the
					// earlier one.
					lstviewPopupw.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{	
							// position indexes communityList directly; the popup's footer row is a
							// separate view with its own click listener.
							communityInfo = communityList.get(position);
							txtCommunity.setText(communityInfo.community);

							// The chosen position is saved under "position" in the "mypublic"
							// preferences, and the current community is switched through the
							// controller before the list is reloaded.
							SharedPreferences mSharedPreferences = getSharedPreferences("mypublic", MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPreferences.edit();
							editor.putInt("position", position);
							editor.commit();
                            
							CommunityController controller = new CommunityController(Home.this);
							controller.setCurrentCommunity(communityInfo.communityID);
                            
							// Reloading the community list lets GetCommunityListHandler pick up
							// the new isCurrent entry and then start a fresh INIT message load.
							executorService.submit(new GetCommunityListThread());
                            
							PressCount = INIT;
                            
							popwindow.dismiss();
							
						}

					});
					
					// Any touch on the popup content dismisses it. Returning false leaves the
					// event unconsumed, so the list still receives it and can report the item
					// click.
					popwindow.getContentView().setOnTouchListener(new View.OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							popwindow.dismiss();
							return false;
						}

					});
					}
				}
				catch (Exception ex)
				{
					dialogHelper.confirm(ex);
				}
			}
		});
		
		
	
		// The popup list's footer row starts the location lookup, the same path btnGetLocation
		// takes.
		relalayoutLocationCommunity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				flag = new HttpHelper(context).CheckNetwork();
				if(flag) {
				executorService.submit(new GetLocationThread());
				popwindow.dismiss();
				prodialogGetLocationList.show();
				}
				else
					dialogHelper.confirm(getString(R.string.networkUnAccessNote));
			}
		});

		
		linelayoutLstviewMessage_footer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				flag = new HttpHelper(context).CheckNetwork();
				if(flag) {
				PressCount = MORE_CLICK;
				// Both lists are set by GetMessageHandler after a successful load, and that is
				// also the only place that makes this footer visible.
				int count = inforList.size();
				int countAdd = inforListAdd.size();
				// Paging asks for posts from the id of the last listed post; with an empty list no
				// request is sent.
				if (count > 0)
				{
					MaxId = inforList.get(count - 1).informationID;
					executorService.submit(new GetMessageThread());
				}
				// The request is submitted either way, and the previous batch's size only decides
				// the feedback. A batch of 7 shows the no-more toast, while a batch of 20 swaps
				// the "more" text for the loading indicator until the handler hides it.
				if (countAdd < 20)
				{
					Toast tip = Toast.makeText(getBaseContext(), R.string.txtNoMoreInformation, 1000);
					tip.show();
				}
				else //用户请求更多信息时，“更多”按钮变为Loading字样
				{
					linelayoutMoreMessage.setVisibility(View.GONE);
					linelayoutLoading.setVisibility(View.VISIBLE);
				}
				}
			}
		});

	
		lstviewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				// The stored user id decides which detail screen opens; 404 is returned when none
				// is saved.
				SharedPreferences mysharedpreferencesUserId = getSharedPreferences("MYUSERID",Context.MODE_PRIVATE);
		    	int myUserId = mysharedpreferencesUserId.getInt("myUserId", 404);
				
				try
				{	
					// Positions past the last post belong to the footer row and are ignored.
					if(position <= inforList.size()-1)
					{						
						info = inforList.get(position);
						intent  = new Intent(Home.this, Detail.class);
						intentDetaiMyPublic = new Intent(Home.this, DetailMyPublish.class);
						// Both intents carry the same bundle. Images are flattened into numbered
						// keys with Count telling how many to read, so a post with 3 images yields
						// OriginalPic0 to OriginalPic2 and Count 3.
						Bundle mbundle = new Bundle();
						mbundle.putInt("UserId", info.userID);
						mbundle.putString("Username", info.username);
						mbundle.putBoolean("isClosed", info.isClosed);
						mbundle.putString("Community", info.community);
						mbundle.putString("Createdtime", info.createdtime);
						// communityId is the field set by the last refreshList call, not a value
						// taken from the post.
						mbundle.putInt("communityId",communityId);
						mbundle.putString("Introduce", info.text);
						mbundle.putString("Price", res.getString(R.string.yang) + " " + info.price + res.getString(R.string.yuan));
						int count = info.informationImageList.size();
						for (int i = 0; i < count; i++)
						{
							InformationImage infoImage = info.informationImageList.get(i);
							mbundle.putString("OriginalPic" + i, infoImage.originalPic);
							
						}
						mbundle.putInt("Count", count);
					    mbundle.putInt("InformationId", info.informationID);
						intent.putExtras(mbundle);
						intentDetaiMyPublic.putExtras(mbundle);
					
                        
						// Posts whose author matches the stored user open DetailMyPublish with
						// requestCode2, and all others open Detail with requestCode1, so the
						// result callback can tell them apart.
						if(myUserId == info.userID) {
							
							Log.i("gzf", "start detailMyPublish ");
							
							startActivityForResult(intentDetaiMyPublic,requestCode2);
						}
						else {
							
							startActivityForResult(intent,requestCode1);
						}
					}

				
				}
				catch(Exception ex){
					dialogHelper.confirm(ex);
				}
				
			
			
			}

		});
	}

	
	 // 处理详情页回传Intent所携带数据
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 { 
	     Log.i("gzf", "{onActivityResult}");
	     Log.i("gzf", "{requestCode1}"+requestCode1);
	     Log.i("gzf", "{r}"+requestCode);
	     Log.i("gzf", "resultCode"+resultCode);
	    
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only RESULT_FIRST_USER from either detail screen triggers work. Both branches read
		 // communityID and informationId from the returned extras and ask InformationController to
		 // refresh that post in local data, only logging the outcome; the on-screen list is not
		 // reloaded here.
		 if(requestCode == requestCode1 && resultCode == RESULT_FIRST_USER) {
  
			  InformationController ic = new InformationController(this);
			  int communityID = data.getExtras().getInt("communityID");
			  int informationId = data.getExtras().getInt("informationId");
	               
			  if (ic.refreshMyLocalInformation(communityID,informationId)) {
					 
				 Log.i("gzf", "本地数据更新成功");
				 
			  }
			  else {
				
				 Log.i("gzf", "本地数据更新失败");
			 }

			     
		 }
         else if(requestCode == requestCode2 && resultCode == RESULT_FIRST_USER){
        	  
			  InformationController ic = new InformationController(this);
			  int communityID = data.getExtras().getInt("communityID");
			  int informationId = data.getExtras().getInt("informationId");
	               
			  if (ic.refreshMyLocalInformation(communityID,informationId)) {
					 
				 Log.i("gzf", "本地数据更新成功");
				 
			  }
			  else {
				
				 Log.i("gzf", "本地数据更新失败");
			 }
     	   }
         else {
           
	    	 Log.i("gzf", "---");
          }
	         
		
	 }


	/**
	 * Runs on a background thread. It asks VersionController for an update URL, which blocks on
	 * I/O, and only then posts the confirmation dialog to the UI thread with runOnUiThread. A
	 * literal "null" string or an empty URL means nothing is offered.
	 */
	private void showUpdateDialog() {
			try		
			{
					System.out.println("------------>update version--： ");
				
					VersionController vc = new VersionController(context);
					downLoadUrl = vc.getUpdateURL();
					if (!"null".equals(downLoadUrl) && !"".equals(downLoadUrl))
					{
						runOnUiThread(new Runnable() { public void run() { // the dialog is built on the UI thread
						AlertDialog dialog = new AlertDialog.Builder(context)
				        
				        .setTitle(getString(R.string.versionUpdate))
				        .setMessage(getString(R.string.versionUpdateConfirm))
				        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
				        {
				            // The wait dialog is shown first because the download thread dismisses
				            // that same field when it finishes or fails.
				            public void onClick(DialogInterface dialog, int which)
				            {
				            	showWaitDialog();
				            	downloadTheFile();
				            }
				        })
				       .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				        {
				            // Cancel only closes the dialog.
				            public void onClick(
				                    DialogInterface dialog, int which)
				            {

				            }
				        })
				        .create();
					dialog.show();	
						}});
					}
		    	}
		    catch(Exception e){
		    	
		    	// In this catch, dialog refers to the ProgressDialog field set by showWaitDialog,
		    	// which is still null if no download was started.
		    	if(dialog != null && dialog.isShowing()){
		    		dialog.cancel();
		    		dialog.dismiss();
		    	}
		    	dialogHelper.confirm(e);
		    }
		}

	  /**
	   * Keeps the spinner in the dialog field so the download thread can close it. setCancelable
	   * lets the back key hide it without stopping the download.
	   */
	  public void showWaitDialog()
		{
	    	dialog = new ProgressDialog(context);
			dialog.setMessage(getString(R.string.updating));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();     
		}
	    
	    /**
	     * Streams the content at downLoadUrl into a temp file on a new thread, then closes the
	     * wait dialog and hands the result to IOHelper.openFile.
	     */
	    private void downloadTheFile(){ 
	    	
	    	Runnable task = new Runnable() {
	    		boolean succeeded= true; 
				public void run() {
					try
					{	
						
						 URL myURL = new URL(downLoadUrl); 
						 URLConnection conn = myURL.openConnection(); 
						 conn.connect(); 
						 InputStream is = conn.getInputStream(); 
				         if (is == null) { 
				        	 throw new RuntimeException("stream is null"); 
				         } 
				         // The suffix runs from the last dot to the end, lowercased, and the
				         // prefix from after the last slash up to that dot. A URL ending in
				         // "/app-1.2.APK" gives suffix ".apk" and prefix "app-1.2". createTempFile
				         // throws for a prefix under three characters, which lands in the catch
				         // below.
				         String fileEx = downLoadUrl.substring(downLoadUrl.lastIndexOf("."),downLoadUrl.length()).toLowerCase(); 
				         String fileNa = downLoadUrl.substring(downLoadUrl.lastIndexOf("/")+1,downLoadUrl.lastIndexOf(".")); 
					    File  myTempFile = File.createTempFile(fileNa, fileEx);
				         
				         FileOutputStream fos = new FileOutputStream(myTempFile); 
				         byte[] buf = new byte[128]; 
				         // read returns -1 at end of stream. Any count of zero or less ends the
				         // loop after both streams are closed and the spinner dismissed, and only
				         // then is the file opened.
				         do 
				         { 
				          int numread = is.read(buf); 
				          if (numread <= 0) { 
				        	    fos.close();
				        	    is.close();
				        	    dialog.cancel();
				        	    dialog.dismiss();
				        	    IOHelper.openFile(context, myTempFile);
				             break; 
				          } 
				           fos.write(buf, 0, numread); 
				         } while (true); 
					  
					}
					catch(Exception e){
						if(dialog.isShowing())
				    		{
				    			dialog.cancel();
				    			dialog.dismiss();
				    		}
						// succeeded is cleared only here, so the error dialog appears only after a
						// failure.
						succeeded = false;
					}
					if(!succeeded) 
						dialogHelper.confirm(getString(R.string.error),getString(R.string.error));
				}
					
			};
	    	new Thread(task).start();
     
	    
	    }
	    
	  

	
	/**
	 * Blocking call made from GetCommunityListThread; the handler reads communityResult
	 * afterwards. If an exception is thrown, communityResult keeps its previous value.
	 */
	private void getCommunityList()
	{
	    
		try
		{
			communityResult = new CommunityController(this).getConcernCommunityList();
		} 
		catch(Exception ex){
			
			dialogHelper.confirm(ex);
		}
	}

	/**
	 * Blocking call; GetLocationHandler reads locationResult afterwards.
	 */
	private void getLocation()
	{
		locationResult = new CommunityController(context).postLocation();
	}

	/**
	 * Runs on a pool thread and reads CountIsCurrent and PressCount, both set on the UI thread
	 * before submission. Exactly one of the three controller calls replaces infoResult; for any
	 * other PressCount the previous result is kept.
	 */
	private void refreshList()
	{
		InformationController informationController = new InformationController(context);
		// communityList must be non-empty here, and GetCommunityListHandler only submits this work
		// when it is.
		communityId = communityList.get(CountIsCurrent).communityID;

		if (PressCount == INIT)
		{
			infoResult = informationController.initInformation(communityId);
		}

		if (PressCount == MORE_CLICK)
		{
			infoResult = informationController.getMoreInformation(communityId, MaxId);
		}

	    if (PressCount == REFRESH_CLICK)
	    {
			infoResult = informationController.refreshInformation(communityId, SinceId);
			
	    	}
		

	 
		// The page length is fixed at 20 after every load, and the "more" footer in
		// GetMessageHandler uses it as its threshold.
		pageSize = 20;   // 每页加载的消息数
		refreshCount = informationController.refreshCount;
	}
    
	/*----------------------------------------设置地理位置相关-----------------------------------*/
	private void showMultiChoiceItems()
	{
		try
		{
			// Builds parallel arrays of names and all-false flags from the location result, so the
			// dialog opens with nothing selected.
			int i = communityListGetLocation.size();
			communityGet = new String[i];
			Checked = new boolean[i];
			for (int j = 0; j < i; j++)
			{

				communityGet[j] = communityListGetLocation.get(j).community;
				Checked[j] = false;
			}

			alertdialogBuilder = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.pleaseChooseCommunity))
			.setMultiChoiceItems(communityGet, Checked, new DialogInterface.OnMultiChoiceClickListener()
			{
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
				 
				}

			})
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							
							String communityChoice = "";
							// getCheckedItemPositions returns a sparse map in which unchecked rows
							// may still appear as false. Deleting them leaves only checked rows,
							// so size() below counts selections. With rows 0 and 2 of three
							// checked, choice gets two "&communityId=" parts, CheckedCommunityId
							// ends as row 2's id, and size() is 2.
							for (int i = 0; i < communityGet.length; i++)
							{
								if (lstviewDialog.getCheckedItemPositions().get(i))
								{
									communityChoice += "&communityId=" + communityListGetLocation.get(i).communityID;
									CheckedCommunityId = communityListGetLocation.get(i).communityID;
								}
								else
								{
									lstviewDialog.getCheckedItemPositions().delete(i);
								}
							}

							
							// The dialog's mShowing flag is set through reflection on its
							// superclass so that dismiss closes it; any reflection failure is
							// ignored.
							if (lstviewDialog.getCheckedItemPositions().size() > 0)
							{
								
								try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
								field.setAccessible(true );
								// 将mShowing设为true，使对话框可以关闭
								field.set(dialog, true );
								dialog.dismiss();
								} catch (Exception e) {}
								
								System.out.println(communityChoice);
								final String choice = communityChoice.trim();
								// The post runs on a pool thread and its result is handled back on
								// the UI thread; choice is a final local so the inner runnables
								// can read it.
								executorService.submit(new Runnable() { public void run() { // posted off the UI thread
								final HttpResult postCommunityResult = new CommunityController(context).postCommunity(choice);
								runOnUiThread(new Runnable() { public void run() {
								// On success the returned list replaces the location list, the
								// last checked community becomes current and the title shows the
								// first returned entry. The community list is then reloaded, which
								// leads to a fresh message load.
								if (postCommunityResult.isSuccess)
								{
								communityListGetLocation = postCommunityResult.object;
								System.out.println("CYK------------>communityListGetLocation:=  "+communityListGetLocation);
								CommunityController communityController = new CommunityController(context);
 								communityController.setCurrentCommunity(CheckedCommunityId);
								locAdapter = new LocationAdapter(communityListGetLocation, Home.this);
								txtCommunity.setText(communityListGetLocation.get(0).community);
								lstviewPopupw.setAdapter(locAdapter);
								executorService.submit(new GetCommunityListThread());
								alertdialogBuilder.dismiss();
								prodialogGetMessageList.show();
								}
								else
								{
									dialogHelper.confirm(postCommunityResult.message);
									
								}
								}});
								}});
								
							}
							else if (lstviewDialog.getCheckedItemPositions().size() <= 0)
								
							{
								// With nothing checked, the dialog stays open through the
								// reflected flag, only a toast is shown and no request is sent.
								try {
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
								field.setAccessible(true );
								// 将mShowing设为false，使对话框保持显示
								field.set(dialog, false );
								dialog.dismiss();
								} catch (Exception e) {}
								
								Toast tip = Toast.makeText(getBaseContext(), R.string.txtNoChoiceCommunity, 1000);
								tip.show();
								
								
							}
							
						}
						catch(Exception ex){
							
							dialogHelper.confirm(ex);
						}
					}

				})
				
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel shows the location button again only when a community list was
						// loaded earlier.
						if (communityListAdd != null && communityListAdd.size() != 0)
						{
						btnGetLocation.setVisibility(View.VISIBLE);
						}
					}
						
				}).create();

			// lstviewDialog is taken from the created dialog so the positive button can read its
			// checked positions.
			lstviewDialog = alertdialogBuilder.getListView();
			alertdialogBuilder.show();
		} 
		catch(Exception ex)
		{
			dialogHelper.confirm(ex);
		}

	}
	
	

	// Handler
	class GetMessageThread implements Runnable
	{
		/**
		 * Performs the blocking load, then posts an empty message; the handler reads infoResult
		 * and PressCount rather than the message. On failure the spinner is dismissed here.
		 */
		public void run()
		{
			try
			{
				refreshList();
				Message msg = getMsgHandler.obtainMessage();
				getMsgHandler.sendMessage(msg);
			}
			catch(Exception ex){
				prodialogGetMessageList.dismiss();
				dialogHelper.confirm(ex);
			}
		}
	}

	/**
	 * Loads the community list on the pool; GetCommunityListHandler continues from
	 * communityResult.
	 */
	class GetCommunityListThread implements Runnable
	{
		public void run()
		{
			try
			{
				getCommunityList(); // 获取社区列表
				Message msg = getCommunityListHandler.obtainMessage();
				getCommunityListHandler.sendMessage(msg);
			}
			catch(Exception ex){
				
				dialogHelper.confirm(ex);
			}
		}
	}
	
	/**
	 * Sends the location request on the pool; GetLocationHandler continues from locationResult.
	 */
	class GetLocationThread implements Runnable
	{
		public void run()
		{	
		
			try
			{
				getLocation(); // 获取地理位置
				Message msg = getLocationHandler.obtainMessage();
				getLocationHandler.sendMessage(msg);
						
	    	}
			catch(Exception ex){
				
				dialogHelper.confirm(ex);
			}
		}
	}
	
	/**
	 * Runs on the UI thread after every message load.
	 */
	class GetMessageHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			try
			{
			if(infoResult.isSuccess )
			{
				
				inforListAdd = infoResult.object;
				
				// INIT and REFRESH_CLICK replace the whole list with the batch and build a new
				// adapter. MORE_CLICK appends to the existing list and only notifies the current
				// adapter.
				if (PressCount == INIT)
				{
					inforList = inforListAdd;
					msgAdapter = new MessageAdapter(Home.this, inforList, lstviewMessage);
					Log.i("z", "ff更新完成INIT+！！！！！！！！！！！！！");
				}
				if (PressCount == REFRESH_CLICK)
				{
					inforList = inforListAdd;
					msgAdapter = new MessageAdapter(Home.this, inforList, lstviewMessage);
					dialogHelper.toast(getString(R.string.updateRecords, infoResult.refreshCount));
					Log.i("z", "ff更新完成REFRESH_CLICK+！！！！！！！！！！！！！");
				}
				if (PressCount == MORE_CLICK)
				{
					inforList.addAll(inforListAdd);
					msgAdapter.notifyDataSetChanged();
					Log.i("z", "ff更新完成MORE_CLICK+！！！！！！！！！！！！！");
				}
				// A new adapter is attached and the list scrolled to the top only for replacing
				// loads, so paging keeps the scroll position.
				if (PressCount == INIT || PressCount== REFRESH_CLICK)
				{
					lstviewMessage.setAdapter(msgAdapter);
					if (lstviewMessage.getCount() > 0)
					{
					lstviewMessage.setSelection(0); 
					}
				Log.i("z", "ff更新完成INIT+REFRESH_CLICK！！！！！！！！！！！！！");
				
				}
				
				}
				
				
				
			// The spinner and loading indicator are cleared whether or not the load succeeded.
			prodialogGetMessageList.dismiss();
			linelayoutLoading.setVisibility(View.GONE);
			
			if(inforList == null || inforList.size()==0) {     //消息列表为空，显示无消息提示
				
				linelayoutNoMessage.setVisibility(View.VISIBLE);    //出现发布新消息按钮
				linelayoutLstviewMessage_footer.setVisibility(View.GONE);
			}
			else{
				
				linelayoutNoMessage.setVisibility(View.GONE);     //隐藏无消息提示
				// The footer and "more" button are shown once at least pageSize posts are listed,
				// for example 20 or 40. With 15 posts they are left as they were.
				if(inforList.size() >= pageSize) {                 //当前消息列表项大于等于每页加载量（满页）
					linelayoutLstviewMessage_footer.setVisibility(View.VISIBLE);
					linelayoutMoreMessage.setVisibility(View.VISIBLE); //更多消息按钮显示
				}
				
			}
			
			// The failure message comes after the list state is updated; on failure inforList
			// keeps its previous contents.
			if(!infoResult.isSuccess){
				dialogHelper.confirm(infoResult.message);
			}
			}
			catch(Exception ex){
				
				dialogHelper.confirm(ex);
				}
		}
	}

	/**
	 * Runs on the UI thread after the community list load and chooses between the message flow and
	 * the location flow.
	 */
	class GetCommunityListHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			try
			{
			prodialogGetCommunityList.dismiss();
			if (communityResult.isSuccess)
			{
				communityListAdd = communityResult.object;               //UI显示数据
				if ( communityListAdd != null && communityListAdd.size() != 0)
				{
					// The whole list is scanned, so with several isCurrent entries the last one
					// wins, and with none CountIsCurrent keeps its earlier value.
					for (int i = 0; i < communityListAdd.size(); i++)
					{
						if (communityListAdd.get(i).isCurrent)
						{
							CountIsCurrent = i;
						}
					}
				}

				communityList = communityListAdd;                
			}
			else
			{
				communityList = null;
			}

			// A non-empty list starts an INIT message load and fills the popup. A failed or empty
			// result starts a location lookup instead, which leads to the community choice dialog.
			if (communityList != null && communityList.size() != 0)
			{    
				btnGetLocation.setVisibility(View.GONE);
				PressCount = INIT;
				executorService.submit(new GetMessageThread());
				locAdapter = new LocationAdapter(communityList, Home.this);        
				txtCommunity.setText(communityList.get(CountIsCurrent).community);
				lstviewPopupw.setAdapter(locAdapter); 
				prodialogGetMessageList.show();
				
			} 
			else
			{
				executorService.submit(new GetLocationThread());
				prodialogGetLocationList.show();
			}}
			catch(Exception ex){
				
				dialogHelper.confirm(ex);
			}
		}
	}

	/**
	 * On success the community choice dialog opens; on failure the location button is shown again
	 * so the user can retry.
	 */
	class GetLocationHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			try
			{
			prodialogGetLocationList.dismiss();      
			if (locationResult.isSuccess)
			{
				communityListGetLocation = locationResult.object;               //UI显示数据
		
				showMultiChoiceItems();
			}
			else
			{
				dialogHelper.toast(getString(R.string.getLocationFail));
				btnGetLocation.setVisibility(View.VISIBLE);
			}}
			catch(Exception ex){
				
				dialogHelper.confirm(ex);
			}
			}
	}

	protected void onStart(Bundle savedInstanceState)
	{
	
	new HttpHelper(context).CheckNetwork();
	
	}
	
	
	@Override
	public void onResume()
	{
		// Every resume re-checks the network, starts an update check on a new thread and reloads
		// the community list, which in turn reloads the messages.
		flag = new HttpHelper(context).CheckNetwork();
		if (flag) {
		Runnable task = new Runnable() {
			public void run() {
	
				try
				{
					showUpdateDialog();
				} 
				catch(Exception ex)
				{
				}
			}
		};
		new Thread(task).start();
		}

		
		if(flag) {
			
			btnGetLocation.setVisibility(View.GONE);
			executorService.submit(new GetCommunityListThread());
			prodialogGetCommunityList.show();
		}
		else
			btnGetLocation.setVisibility(View.VISIBLE);
		
		super.onResume();
		MobclickAgent.onResume(context);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy()
	{
		// shutdown stops new submissions, while tasks already queued or running still complete.
		executorService.shutdown();
		super.onDestroy();
	}
	
}

/*
 * Menu screen whose rows open the account, feedback and about screens, show a placeholder toast,
 * or run a version check. A check click tests the network, submits GetVersionThread to a
 * one-thread executor and shows a spinner. The thread asks VersionController for an update URL,
 * stores it in downLoadUrl and sends a message to GetVersionHandler, which dismisses the spinner
 * and either reports no new version or asks the user to confirm. On confirm, showWaitDialog and
 * downloadTheFile fetch that URL on a new thread into a temp file and pass it to
 * IOHelper.openFile. downLoadUrl is the state these steps share, and onDestroy shuts the executor
 * down.
 */
package com.qualevio.weilin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualevio.business.VersionController;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.HttpHelper;
import com.qualevio.tools.IOHelper;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class More extends ActivityBase {

	private Context context=this;
	//检查新版本
	private RelativeLayout layoutCheckNewVersion;
	//设置
	private RelativeLayout layoutSettings;
	//反馈
	private RelativeLayout layoutFeedback;
	//关于
	private RelativeLayout layoutAbout;
	//账户信息
	private RelativeLayout layoutAccount;
	//版本控制等待窗口
	private ProgressDialog getVersionProgressDialog;
	//起用独立线程
	private static int THREADPOOL_SIZE = 1;
	/**
	 * Holds one thread because THREADPOOL_SIZE is 1, so repeated check clicks queue and run one
	 * after another.
	 */
	private ExecutorService executorService;
	private DialogHelper dialogHelper;
	//版本检查结果处理
	private Handler getVersionHandler;
	//等待
	String downLoadUrl="";
	/**
	 * Download wait dialog; it stays null until showWaitDialog runs, which is why showUpdateDialog
	 * tests it for null.
	 */
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		dialogHelper=new DialogHelper(context);
		// Built on the main thread in onCreate, so handleMessage runs there and can touch dialogs;
		// it must exist before any check click sends to it.
		getVersionHandler= new GetVersionHandler();
		setUpViews();
		setUpListeners();
	}

	private void setUpViews() {
		layoutSettings = (RelativeLayout)findViewById(R.id.layoutSettings);
		layoutFeedback = (RelativeLayout)findViewById(R.id.moreFeedBack);
		layoutCheckNewVersion = (RelativeLayout)findViewById(R.id.layoutCheckNewVersion);
		layoutAbout = (RelativeLayout)findViewById(R.id.layoutAbout);
		layoutAccount=(RelativeLayout)findViewById(R.id.moreAccount);
		getVersionProgressDialog=new ProgressDialog(context);
		getVersionProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		getVersionProgressDialog.setTitle(R.string.txtWait);
        getVersionProgressDialog.setMessage(getString(R.string.checkingVersion));
        // The executor is created here and only shut down in onDestroy.
        executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
	}

	private void setUpListeners() {
		layoutAccount.setOnClickListener( new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(More.this,MyInformation.class);
				try {
					startActivity(mIntent);
				} catch (Exception e) {
					dialogHelper.confirm(e);
				}
			}
		});
		layoutSettings.setOnClickListener( new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dialogHelper.toast(getResources().getString(R.string.notyet));
				} catch (Exception e) {
					dialogHelper.confirm(e);
				}
			}
		});
		//反馈
		layoutFeedback.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(More.this,Feedback.class);
					startActivity(intent);
					
				} catch (Exception e) {
					dialogHelper.confirm(e);
				}
			}
		});
		layoutCheckNewVersion.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
					try {
						  HttpHelper httpHelper=new HttpHelper(context);
						  
						  boolean flag =httpHelper.CheckNetwork();
						  if(flag){
						  // Submitting before show does not race the dismiss: the handler's
						  // message is only processed on the main thread after this onClick
						  // returns, so the spinner is always shown first.
						  executorService.submit(new GetVersionThread());
						  getVersionProgressDialog.show();
						  }
					} catch (Exception e) {
						dialogHelper.confirm(e);
					}
			}
		});
		layoutAbout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
					try {
						Intent intent = new Intent(More.this,About.class);
						startActivity(intent);
					} catch (Exception e) {
						dialogHelper.confirm(e);
					}
			}
		});
	}
	
	public void showWaitDialog() {
    	dialog =new ProgressDialog(context);
	    dialog.setMessage(getString(R.string.updating));
	    dialog.setIndeterminate(true);
	    dialog.setCancelable(true);
	    dialog.show();
	}
	
	class GetVersionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
					getVersionProgressDialog.dismiss();
					// The empty string (the initial value) or the literal text "null" means no
					// update; any other value is treated as the download URL.
					if ( "null".equals(downLoadUrl) || "".equals(downLoadUrl) ) {
						dialogHelper.toast(getString(R.string.noNewVersion));
					}else{
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setTitle(getString(R.string.versionUpdate))
								.setMessage(getString(R.string.versionUpdateConfirm))
								.setPositiveButton(getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The wait dialog is created before the download
												// thread starts, so the thread's dialog.cancel calls
												// reach this new dialog.
												showWaitDialog();
												downloadTheFile();
											}
										})
								.setNegativeButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						dialog.show();
					}
			} catch (Exception ex) {
				dialogHelper.confirm(ex);
			}

		}
	}

    // *** 更新内部辅助方法 ***
	class GetVersionThread implements Runnable {

		public void run() {
			try {
				showUpdateDialog();
				// Sent even when the URL fetch failed, because showUpdateDialog catches its own
				// exceptions; downLoadUrl then keeps its earlier value and the spinner is still
				// dismissed.
				Message msg = getVersionHandler.obtainMessage();
				getVersionHandler.sendMessage(msg);
			} catch (Exception ex) {
				dialogHelper.confirm(ex);
			}
		}
		
		private void showUpdateDialog() {
				try {
					System.out.println("------------>update version--： ");
					downLoadUrl=new VersionController(context).getUpdateURL();
				} catch (Exception e) {
					// This closes only the download wait dialog; the version spinner is dismissed
					// by the handler message sent after this method returns.
					if(dialog != null && dialog.isShowing()){
					dialog.cancel();
					dialog.dismiss();
					}
					dialogHelper.confirm(e);
				}
		}
	}
	
    /* 向服务器请求新版本，接收后安装 */
    private void downloadTheFile(){   
    		Runnable r = new Runnable() {
    		boolean flag =true;
    		public void run() {
						try {
							// Each confirm starts a new thread, and each download gets its own
							// temp file.
							URL myURL = new URL(downLoadUrl);
					        URLConnection conn = myURL.openConnection();	  
					            conn.connect();
					            InputStream is = conn.getInputStream();
					            if (is == null) {
					                throw new RuntimeException("stream is null");
					            }          
					            // The extension is taken from the last dot and the name from the
					            // last slash up to that dot; a URL ending in /files/Weilin.APK
					            // gives the prefix "Weilin" and the suffix ".apk".
					            String fileEx     =  downLoadUrl.substring(downLoadUrl.lastIndexOf("."), downLoadUrl.length()).toLowerCase();    
					            String fileNa     =  downLoadUrl.substring(downLoadUrl.lastIndexOf("/")+1,downLoadUrl.lastIndexOf(".")); 
					            // createTempFile needs a prefix of at least three characters,
					            // otherwise it throws and the catch below shows the error dialog.
					            File myTempFile = File.createTempFile(fileNa, fileEx);
					            FileOutputStream fos = new FileOutputStream(myTempFile);
					            // Copied in 128-byte chunks until read returns 0 or -1.
					            byte buf[] = new byte[128];
					            do{
					                 int numread = is.read(buf);
					                 // At end of stream both streams are closed and the wait
					                 // dialog dismissed before the file is handed to
					                 // IOHelper.openFile.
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
					    } catch (Exception e1) {
					    	if(dialog.isShowing()){
						   		dialog.cancel();
						   		dialog.dismiss();
						   		}
				    	   // flag stays true on success, so the error dialog only follows a
				    	   // failure.
				    	   flag =false;
					    }
						if(flag==false)
				    	 dialogHelper.confirm(getString(R.string.error),getString(R.string.error));
    				}
    		};
    		new Thread(r).start();
    }

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy(){
		// shutdown lets a queued version check finish but accepts no new tasks.
		executorService.shutdown();
		super.onDestroy();
	}
}

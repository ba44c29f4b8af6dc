/*
 * Shows the user's collected listings in a list and opens a detail screen when a row is tapped.
 * Each load runs on a worker pool: GetMyCollectListThread calls refreshMyCollectList, which
 * chooses a controller call by PressCount and stores the reply in the shared field result, then
 * posts to getMyCollectHandler, which applies that reply to the list on the main thread. onResume
 * starts a full load and creates that handler. A REFRESH_COLLECT message sent to CollectHandler,
 * which is registered on the application object, starts a refresh that depends on onResume having
 * already created getMyCollectHandler.
 */
package com.qualevio.weilin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.business.CollectInformationController;
import com.qualevio.entities.CollectInformation;
import com.qualevio.entities.HttpResult;
import com.qualevio.entities.InformationImage;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.HttpHelper;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyCollect extends ActivityBase {

	public static final int REFRESH_COLLECT = 0x4546;
	public static final int REFRESH_MESSAGE = 0x4548;
	public static final int REFRESH_PUBLISH = 0x4547;
	private Intent intent;
	private CollectInformation info;
	private List<CollectInformation> myCollectInforList;
	private List<CollectInformation> myCollectInforListAdd;
	private Resources res;
	HttpResult result;
	private ProgressDialog prodialogGetMyCollectList;
	private Handler getMyCollectHandler;
	private MyCollectAdapter MyCollectAdapter;
	/**
	 * Holds INIT, MORE_CLICK or REFRESH_CLICK; the worker reads it to pick the controller call,
	 * and the result handler reads it to pick between replacing and appending.
	 */
	private int PressCount = 0;
	private final int REFRESH_CLICK = 2;
	private final int MORE_CLICK = 1;
	private final int INIT = 0;
	private int MaxId = 0;
	private int SinceId = 0;
	private ListView lstviewMyCollect;
	Button btnPublishNoMessageMyCollect;
	TextView txtNoMessageMyCollect;
	private ExecutorService executorService;
	private static int THREADPOOL_SIZE = 5;
	private Context context = this;
	int pageSize = 0;
	int refreshCount = 0;
	DialogHelper dialogHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect);
		result = new HttpResult();
		dialogHelper = new DialogHelper(context);
		setUpViews();
		setUpListeners();
		collectHandler = new CollectHandler();
		MyApp myApp = (MyApp) this.getApplication();
		// Registers the handler on the application object so that code outside this activity can
		// send it REFRESH_COLLECT.
		myApp.setCollectHandler(collectHandler);

	}

	/**
	 * 初始化界面控件
	 */
	private void setUpViews() {
		try {
			lstviewMyCollect = (ListView) findViewById(R.id.MyCollectListView);
			btnPublishNoMessageMyCollect = (Button) findViewById(R.id.btnPublishNoMessageMyCollect);
			txtNoMessageMyCollect = (TextView) findViewById(R.id.txtNoMessageMyCollect);
			btnPublishNoMessageMyCollect.setVisibility(View.INVISIBLE);
			txtNoMessageMyCollect.setVisibility(View.INVISIBLE);
			PressCount = INIT;
			res = this.getResources();
			// The dialog is built on the parent activity's context rather than this activity's.
			prodialogGetMyCollectList = new ProgressDialog(getParent());
			prodialogGetMyCollectList.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prodialogGetMyCollectList.setTitle(R.string.txtWait);
			prodialogGetMyCollectList.setMessage(res.getText(R.string.txtNowLoding));
			// Every load is a separate task on this pool of five threads, and each one writes the
			// shared fields result, pageSize and refreshCount.
			executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

	}

	boolean flag;
	CollectHandler collectHandler;

	class CollectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH_COLLECT) {
				Log.e("f", "接收到 消息 了乐乐饿了了");
				flag = new HttpHelper(getParent()).CheckNetwork();
				if (flag) {
					PressCount = REFRESH_CLICK;
					// With no list or an empty list, 0 is sent as the since-point; otherwise the
					// ID of the first entry is sent, for example 812 if the top row's
					// userConcernInformationID is 812.
					if (myCollectInforList == null || myCollectInforList.size() == 0) {
						SinceId = 0;
					} else {
						SinceId = myCollectInforList.get(0).userConcernInformationID;
						Log.i("====>SinceId", "" + SinceId);
					}
					// The task posts its result to the handler that onResume stored in
					// getMyCollectHandler.
					executorService.submit(new GetMyCollectListThread());
				}
			}

		}
	}

	/**
	 * 界面控件监听
	 */
	private void setUpListeners() {
		lstviewMyCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item's fields are copied into the extras that DetailMyCollect
				// receives.
				if (position <= myCollectInforList.size()) {
					info = myCollectInforList.get(position);
					intent = new Intent(context, DetailMyCollect.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("Username", info.username);
					mbundle.putString("Community", info.community);
					mbundle.putInt("InformationId", info.informationID);
					mbundle.putString("Createdtime", info.createdtime);
					mbundle.putString("Introduce", info.text);
					String price = res.getString(R.string.yang) + " " + info.price + res.getString(R.string.yuan);
					mbundle.putString("Price", price);
					mbundle.putBoolean("IsClosed", info.isClosed);
					int count = info.informationImageList.size();
					for (int i = 0; i < count; i++) {
						InformationImage infoImage = info.informationImageList.get(i);
						// Image keys are numbered from zero; two images give OriginalPic0 and
						// OriginalPic1, with Count set to 2.
						mbundle.putString("OriginalPic" + i, infoImage.originalPic);
					}
					mbundle.putInt("Count", count);
					intent.putExtras(mbundle);
					startActivity(intent);
				}

			}
		});
		// 发布页面按钮
		btnPublishNoMessageMyCollect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(context, HomeBasic.class);
				// finish() runs before HomeBasic starts, which takes this screen off the back
				// stack.
				finish();
				startActivity(intent);
			}
		});
	}

	/**
	 * 异步刷新
	 */
	class GetMyCollectListThread implements Runnable {

		public void run() {
			refreshMyCollectList();
			Message msg = getMyCollectHandler.obtainMessage();
			getMyCollectHandler.sendMessage(msg);
		}

	}

	/**
	 * 刷新消息
	 */
	private void refreshMyCollectList() {
		CollectInformationController CollectinformationController = new CollectInformationController(context);
		if (PressCount == INIT) {
			result = CollectinformationController.getMyConcernInformationList(0, 0);

			Log.i("=======>result.object", result.object.toString() + "");
		}
		if (PressCount == REFRESH_CLICK) {
			result = CollectinformationController.refreshMyConcernInformationList(SinceId);
		}
		if (PressCount == MORE_CLICK) {
			result = CollectinformationController.getMoreMyConcerInformation(MaxId);
		}
		// Sets the page size to 20 after every load; the result handler uses it to decide whether
		// a failure message is shown.
		pageSize = 20;
		refreshCount = result.refreshCount;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Nothing is loaded without a network connection. A resume loads the list as on start.
		boolean flag = new HttpHelper(getParent()).CheckNetwork();
		if (flag) {
			PressCount = INIT;

			// A new handler is created on each resume, and later worker posts go to it.
			getMyCollectHandler = new getMyCollectHandler();
			executorService.submit(new GetMyCollectListThread());
			prodialogGetMyCollectList.show();

		}
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		// shutdown lets queued tasks finish but rejects new submissions.
		executorService.shutdown();
		super.onDestroy();
	}

	/**
	 * 
	 * 获得刷新之后的主线程
	 * 
	 */
	class getMyCollectHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (result.isSuccess) {
				// On INIT or REFRESH_CLICK the reply replaces the whole list and a new adapter is
				// built, so a refresh shows only what the server returned.
				myCollectInforListAdd = result.object;
				Log.i("=============>result.object.size", result.object.size() + "");
				if (PressCount == INIT || PressCount == REFRESH_CLICK) {
					myCollectInforList = myCollectInforListAdd;
					MyCollectAdapter = new MyCollectAdapter(MyCollect.this, myCollectInforList, lstviewMyCollect);
					lstviewMyCollect.setAdapter(MyCollectAdapter);
					lstviewMyCollect.setSelection(1);
					for (int n = 0; n < result.object.size(); n++) {
						System.out.println(myCollectInforList.get(n).userConcernInformationID);
					}

					if (PressCount == REFRESH_CLICK) {
						// The toast reports result.refreshCount through the updateRecords format
						// string.
						dialogHelper.toast(getString(R.string.updateRecords, result.refreshCount));
					}
				}
				if (PressCount == MORE_CLICK) {
					// Appends the extra page to the list the adapter already holds, then redraws.
					myCollectInforList.addAll(myCollectInforListAdd);
					MyCollectAdapter.notifyDataSetChanged();
				}
			}
			// Runs whether or not the load succeeded.
			prodialogGetMyCollectList.dismiss();
			// With no entries, the empty text and publish button are shown; otherwise both are
			// removed from layout.
			if (myCollectInforList == null || myCollectInforList.size() == 0) {
				txtNoMessageMyCollect.setVisibility(View.VISIBLE);
				btnPublishNoMessageMyCollect.setVisibility(View.VISIBLE);
				lstviewMyCollect.setFooterDividersEnabled(false);
				lstviewMyCollect.setHeaderDividersEnabled(false);
			} else {
				txtNoMessageMyCollect.setVisibility(View.GONE);
				btnPublishNoMessageMyCollect.setVisibility(View.GONE);
				lstviewMyCollect.setHeaderDividersEnabled(true);
			}
			// The failure message appears only when the current list holds at least pageSize
			// entries; with 20 entries and a failed load the user gets the dialog, but with 5
			// entries nothing appears.
			if (myCollectInforList != null && myCollectInforList.size() >= pageSize) {
				// 到底
				if (!result.isSuccess) {
					dialogHelper.confirm(result.message);
				}
			}
		}
	}
}

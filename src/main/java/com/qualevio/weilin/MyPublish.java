package com.qualevio.weilin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.business.InformationController;
import com.qualevio.entities.HttpResult;
import com.qualevio.entities.Information;
import com.qualevio.entities.InformationImage;
import com.qualevio.tools.DialogHelper;
import com.qualevio.tools.HttpHelper;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts the list of the user's own posts. The list is loaded on a pool thread and applied on the
 * UI thread by getMineReleaseHandler.
 */
public class MyPublish extends ActivityBase {
	private Information info;
	private Intent intent;
	/**
	 * Message codes other screens send through MyApp; PublishHandler acts only on REFRESH_PUBLISH.
	 */
	public final static int REFRESH_COLLECT = 0x4546;
	public final static int REFRESH_PUBLISH = 0x4547;
	public final static int REFRESH_MESSAGE = 0x4548;
	private LinearLayout linelayoutLstviewMessage_footerLayoutMineRelease;
	boolean flag;
	PublishHandler publishHandler;
	MyApp myApp;
	private Resources res;
	private LinearLayout linelayoutMoreMessageMineRelease;
	/**
	 * PressCount takes one of these values and picks which request refreshMineReleaseList sends
	 * and how the handler merges the result.
	 */
	private final int REFRESH_CLICK = 2;
	private final int MORE_CLICK = 1;
	private final int INIT = 0;
	private LinearLayout more_msg;
	private int PressCount = 0;
	private int MaxId = 0;
	private int SinceId = 0;
	Button btnPublishNoMessageMyPublish;
	TextView txtNoMessageMyPublish;
	private Handler getMyPublishHandler;
	private List<Information> myPublishInforList;
	private MyPublishAdapter MinePublishAdapter;
	private ProgressDialog prodialogGetMineReleaseList;
	private LinearLayout loading;
	private ListView lstviewMyPublish;
	private Context context = this;
	private List<Information> myPublishInforListAdd;

	/**
	 * Written by the pool thread in refreshMineReleaseList and read by getMineReleaseHandler after
	 * the message hands over.
	 */
	HttpResult result;
	private static int THREADPOOL_SIZE = 5;
	private ExecutorService executorService;
	DialogHelper dialogHelper;
	int pageSize = 0;
	int refreshCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypublish);
		result = new HttpResult();
		dialogHelper = new DialogHelper(context);
		// setUpViews creates executorService and the progress dialog, so it must run before the
		// submit below.
		setUpViews();
		setUpListeners();
		// 网络状况检测
		final boolean flag = new HttpHelper(getParent()).CheckNetwork();
		// Created here on the UI thread so handleMessage runs there. It must be assigned
		// before any thread starts, a later refresh's too, because the thread posts to it.
		getMyPublishHandler = new getMineReleaseHandler();
		if (flag) {
			executorService.submit(new GetMineReleaseListThread());
			prodialogGetMineReleaseList.show();
		}
		publishHandler = new PublishHandler();
		myApp = (MyApp) getApplication();
		// Registers this screen's handler so other activities can ask it to refresh.
		myApp.setPublishHandler(publishHandler);
	}

	/** 初始化布局和控件 */
	private void setUpViews() {
		try {
			linelayoutLstviewMessage_footerLayoutMineRelease = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.listfooter_moremessage, null);// 加载listview自定义的footer
			linelayoutMoreMessageMineRelease = (LinearLayout) linelayoutLstviewMessage_footerLayoutMineRelease
					.findViewById(R.id.linelayoutMoreMessage);
			loading = (LinearLayout) linelayoutLstviewMessage_footerLayoutMineRelease
					.findViewById(R.id.linelayoutLoading);
			lstviewMyPublish = (ListView) findViewById(R.id.MyPublishListView);
			lstviewMyPublish
					.addFooterView(linelayoutLstviewMessage_footerLayoutMineRelease);// 添加底部视图
																						// 必须在setAdapter前
			btnPublishNoMessageMyPublish = (Button) findViewById(R.id.btnPublishNoMessageMyPublish);// 点击发布信息
			txtNoMessageMyPublish = (TextView) findViewById(R.id.txtNoMessageMyPublish);
			btnPublishNoMessageMyPublish.setVisibility(View.INVISIBLE);
			txtNoMessageMyPublish.setVisibility(View.INVISIBLE);

			res = getResources();

			// 进度框
			prodialogGetMineReleaseList = new ProgressDialog(getParent());
			prodialogGetMineReleaseList.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prodialogGetMineReleaseList.setTitle(R.string.txtWait);
			prodialogGetMineReleaseList.setMessage(res
					.getText(R.string.txtNowLoding));

			linelayoutMoreMessageMineRelease.setVisibility(View.VISIBLE);
			executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

	}

	/** 监听事件 */
	private void setUpListeners() {
		/** 查看更多记录监听事件 */
		linelayoutMoreMessageMineRelease
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PressCount = MORE_CLICK;// 点击查看更多
						final int i = myPublishInforList.size();
						final int n = myPublishInforListAdd.size();
						if (i > 0) {
							// The next page is requested as the entries older than the last shown
							// ID.
							MaxId = myPublishInforList.get(i - 1).informationID;
							executorService
									.submit(new GetMineReleaseListThread());
						}
						// A last batch under 20 entries is taken as the end of the list. The
						// request above is still sent.
						if (n < 20) {
							Toast tip = Toast.makeText(
									MyPublish.this.getBaseContext(),
									R.string.txtNoMoreInformation, 1000);
							tip.show();

						} else {
							linelayoutMoreMessageMineRelease
									.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
						}
					}
				});

		/** 点击跳详细页监听页面 */
		lstviewMyPublish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position size(), so this skips it.
				if (position <= myPublishInforList.size() - 1) {

					info = myPublishInforList.get(position);

					intent = new Intent(MyPublish.this, DetailMyPublish.class);

					Bundle mbundle = new Bundle();
					mbundle.putString("Username", info.username);
					mbundle.putString("Community", info.community);
					mbundle.putInt("InformationId",
							info.informationID);
					mbundle.putString("Createdtime", info.createdtime);
					mbundle.putString("Introduce", info.text);
					// For example, with a price of 35 this gives the currency symbol, a space,
					// "35" and the yuan unit.
					mbundle.putString("Price",
							res.getString(R.string.yang) + " " + info.price
									+ res.getString(R.string.yuan));
					mbundle.putBoolean("IsClosed", info.isClosed);

					// 得到图片信息
					int count = info.informationImageList.size();
					// The receiver reads the images back as OriginalPic0 to OriginalPic(Count -
					// 1).
					for (int i = 0; i < count; i++) {
						InformationImage infoImage = info.informationImageList.get(i);
						mbundle.putString("OriginalPic" + i,
								infoImage.originalPic);
					}
					mbundle.putInt("Count", count);
					intent.putExtras(mbundle);
					MyPublish.this.startActivityForResult(intent, 0);// 监听返回参数
				}
			}
		});

		btnPublishNoMessageMyPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, Publish.class);
				intent.putExtra("FROM", FLAG_FROM_ACTIVITY);
				startActivity(intent);
			}
		});
	}

	/** 向网站发送请求，获取新的数据 */
	private void refreshMineReleaseList() {
		InformationController informationController = new InformationController(
				context);
		if (PressCount == INIT) {
			result = informationController.getMyInformationList(0, 0);
		}
		if (PressCount == REFRESH_CLICK) {
			result = informationController.refreshMyInformationList(SinceId);
		}
		if (PressCount == MORE_CLICK) {
			result = informationController.getMoreMyInformation(MaxId);
		}
		// 每页信息条数
		pageSize = 20;
		refreshCount = result.refreshCount;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("zzz", "fucccck");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			Log.e("zzz", "fucccck");
		} else {
			Log.e("zzz", "fucccck");
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		executorService.shutdown();
		super.onDestroy();
	}

	/** 刷新数据的线程 */
	class GetMineReleaseListThread implements Runnable {
		public void run() {
			refreshMineReleaseList();
			Message msg = getMyPublishHandler.obtainMessage();
			getMyPublishHandler.sendMessage(msg);
		}
	}

	/** 获取我的发布信息列表handler */
	class getMineReleaseHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (result.isSuccess) {
				myPublishInforListAdd = (List<Information>) result.object;
				// The first load and a refresh replace the whole list and adapter.
				if (PressCount == INIT || PressCount == REFRESH_CLICK) {
					myPublishInforList = myPublishInforListAdd;
					MinePublishAdapter = new MyPublishAdapter(
							MyPublish.this, myPublishInforList, lstviewMyPublish);// 填充数据
					lstviewMyPublish.setAdapter(MinePublishAdapter);
					lstviewMyPublish.setSelection(INIT);// 刷新后ListView跳到顶端
					if(PressCount == REFRESH_CLICK){
						dialogHelper.toast(getString(R.string.updateRecords,result.refreshCount));
					}
				}
				if (PressCount == MORE_CLICK) {
					// The adapter wraps this same list, so appending and notifying is enough.
					myPublishInforList.addAll(myPublishInforListAdd);
					MinePublishAdapter.notifyDataSetChanged();
				}
			}
			prodialogGetMineReleaseList.dismiss();
			loading.setVisibility(View.GONE);
			// Hidden after every load. It is shown again below only when 20 or more entries are
			// listed, so 19 entries leave it hidden.
			linelayoutMoreMessageMineRelease.setVisibility(View.GONE);

			if (myPublishInforList == null || myPublishInforList.size() == 0) {
				txtNoMessageMyPublish.setVisibility(View.VISIBLE);
				btnPublishNoMessageMyPublish.setVisibility(View.VISIBLE);
				linelayoutMoreMessageMineRelease.setVisibility(View.GONE);
			} else {
				txtNoMessageMyPublish.setVisibility(View.GONE);
				btnPublishNoMessageMyPublish.setVisibility(View.GONE);
			}
			if (myPublishInforList != null && myPublishInforList.size() >= pageSize) {
				linelayoutMoreMessageMineRelease.setVisibility(View.VISIBLE);
			}
			if (!result.isSuccess) {
				dialogHelper.confirm(result.message);
				
			}

		}
	}

	/**
	 * 扩展Handler类，用来监听Publish发来的消息
	 */
	class PublishHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_PUBLISH:
				Log.e("f", "接收到 消息 了乐乐饿了了");
				// 网络状况检测
				flag = new HttpHelper(getParent()).CheckNetwork();
				if (flag) {
					// 网络通的，发起请求，返回的是新的信息
					if (myPublishInforList == null || myPublishInforList.size() == 0) {
						// 传入的最大ID为0,返回的信息数和refreshCount：最新的信息数
						SinceId = 0;
					}else{
						// 传入最新的信息的ID，返回的信息数和refreshCount：最新的信息数
						SinceId = myPublishInforList.get(0).informationID;
					}
					// The handler will replace the list and toast the refresh count.
					PressCount = REFRESH_CLICK;
					// 调用线程，来从服务器获取新的数据
					executorService.submit(new GetMineReleaseListThread());
					prodialogGetMineReleaseList.show();
				}

				break;
			}

		}
	}

}

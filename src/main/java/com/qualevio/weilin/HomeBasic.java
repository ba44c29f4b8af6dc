/*
 * Hosts the app's five main screens as tabs of a TabActivity. initView builds each tab from the
 * homebasic_tab layout with an icon, a label and the activity it shows. When the network is up, it
 * also starts a thread that refreshes the stored profile. Each onResume starts the background
 * update service, clears the app's notification and, if the launching intent carries extras,
 * switches to the requested tab once. Pressing Back asks for confirmation before finishing.
 */
package com.qualevio.weilin;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualevio.business.UpdateServiceController;
import com.qualevio.entities.User;
import com.qualevio.tools.HttpHelper;

public class HomeBasic extends TabActivity {
	private TabHost tabHost;
	/**
	 * 标识跳转至那个界面
	 */
	public int FLAG_FROM_TAB = 0;
	public int FLAG_FROM_ACTIVITY = 1;
	/**
	 * Id passed to NotificationManager.cancel in onResume. The call only removes a notification
	 * that was posted with this same id.
	 */
	static final int NOTIFICATION_ID = 12333;
	private NotificationManager notificationManager;

	/**
	 * Preferences file "currentTab", written in onResume when the launching intent carries extras.
	 */
	private SharedPreferences s;
	private SharedPreferences.Editor e;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("gzf", "{HomeBasic -- oncreate}");
		setContentView(R.layout.homebasic);
		initView();
				
	}

	private void initView() {
		// 在oncreate里面更新个人信息
		boolean flag = new HttpHelper(HomeBasic.this).CheckNetwork();
		// The profile refresh is skipped when there is no network, but the tabs are built either
		// way.
		if (flag) {
			updatemyUserInfo();
		}

		tabHost = getTabHost();
		// 第一个选项卡
		// 定义View
		View forTab1 = View.inflate(this, R.layout.homebasic_tab, null);
		ImageView imgView1 = (ImageView) forTab1.findViewById(R.id.tabImage);
		imgView1.setImageResource(R.drawable.tab_home);// 为View里面的ImageView的设置图像
		TextView tv1 = (TextView) forTab1.findViewById(R.id.tabText);
		tv1.setText(R.string.firstPage);
		// TabHost.TabSpec()是用来设置TabHost里的标签项的，一个TabSpec代表一个标签项，第1个框里的值只表示在代码里用来取标签项的一个key值，用来区别每个标签项。
		// setIndicator(())是用来定标签项显示的内容的。
		// setContent(())是用来设置标签项所对应的界面，当tabhost被点击时显示的界面。
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Home").setIndicator(
				forTab1).setContent(new Intent(this, Home.class));
		// 将第一个选项卡加到TabHost中去
		tabHost.addTab(tabSpec1);

		// 第二个选项卡
		View forTab2 = View.inflate(this, R.layout.homebasic_tab, null);
		ImageView imgView2 = (ImageView) forTab2.findViewById(R.id.tabImage);
		imgView2.setImageResource(R.drawable.tab_mine);// 为View里面的ImageView的设置图像
		TextView tv2 = (TextView) forTab2.findViewById(R.id.tabText);
		tv2.setText(R.string.mine);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("My").setIndicator(
				forTab2).setContent(new Intent(this, MyBasic.class));
		// 将第二个选项卡加到TabHost中去
		tabHost.addTab(tabSpec2);

		// 第三个选项卡
		View forTab3 = View.inflate(this, R.layout.homebasic_tab, null);
		ImageView imgView3 = (ImageView) forTab3.findViewById(R.id.tabImage);
		imgView3.setImageResource(R.drawable.tab_publish);// 为View里面的ImageView的设置图像
		TextView tv3 = (TextView) forTab3.findViewById(R.id.tabText);
		tv3.setText(R.string.release);
		Intent intent3 = new Intent(this, Publish.class);
		intent3.putExtra("FROM", this.FLAG_FROM_TAB);// 标识从选项卡发过来的
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("Publish").setIndicator(
				forTab3).setContent(intent3);
		// 将第三个选项卡加到TabHost中去
		tabHost.addTab(tabSpec3);

		// 第四个选项卡
		View forTab4 = View.inflate(this, R.layout.homebasic_tab, null);// 根据xml定义的布局文件
		ImageView imgView4 = (ImageView) forTab4.findViewById(R.id.tabImage);
		imgView4.setImageResource(R.drawable.tab_square);// 为View里面的ImageView的设置图像
		TextView tv4 = (TextView) forTab4.findViewById(R.id.tabText);
		tv4.setText(R.string.mark);
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("square").setIndicator(
				forTab4).setContent(new Intent(this, Square.class));
		// 将第四个选项卡加到TabHost中去
		tabHost.addTab(tabSpec4);

		// 第五个选项卡
		View forTab5 = View.inflate(this, R.layout.homebasic_tab, null);
		ImageView imgView5 = (ImageView) forTab5.findViewById(R.id.tabImage);
		imgView5.setImageResource(R.drawable.tab_more);// 为View里面的ImageView的设置图像
		TextView tv5 = (TextView) forTab5.findViewById(R.id.tabText);
		tv5.setText(R.string.more);
		TabHost.TabSpec tabSpec5 = tabHost.newTabSpec("More").setIndicator(
				forTab5).setContent(new Intent(this, More.class));
		// 将第五个选项卡加到TabHost中去
		tabHost.addTab(tabSpec5);
		// 设置默认显示的选项卡！
		tabHost.setCurrentTab(0);

	}

	// com.qualevio.com.AlarmService
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("gzf", "{HomeBasic -- onResume}");
			// Runs on every resume, so the service gets a start request each time this screen
			// returns. startService on a service that is already running just delivers another
			// start command.
			checkUpdate();
			//启动推送的activity前在这里候取消通知栏
			Log.i("gzf","候取消Notification：{HomeBasic--onResume}");
			notificationManager = (NotificationManager)this
			.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
			
			//判断直接切换至Mark界面
			Intent oIntent=getIntent();
			// Only an intent with extras triggers the switch. The tab index defaults to 0, the
			// Home tab, when currentTab is absent. tabHost is always set, because onCreate runs
			// before onResume.
			if(oIntent!=null&&oIntent.getExtras()!=null){
				int currentTab=oIntent.getExtras().getInt("currentTab", 0);
				tabHost.setCurrentTab(currentTab);
				oIntent.replaceExtras((Bundle) null); // later resumes keep the tab the user chose
				// curTab is stored as an int and curTab1 as a string, and both are set to 2.
				s=getSharedPreferences("currentTab", MODE_PRIVATE);
				e=s.edit();
				e.putInt("curTab", 2);
				e.putString("curTab1", "2");
				e.commit();
			}
	}
	
	/**
	 * Lets other code switch tabs. x is an index in the order the tabs were added: 0 for Home up
	 * to 4 for More.
	 */
	public void setCurrentTab(int x){
		tabHost.setCurrentTab(x);
	}
	private void checkUpdate() {
		// 启动后台更新服务
		Log
				.i("gzf",
						"启动Alarmservice开始后台更新：{HomeBasic--onResume--checkUpdate}");
		Intent tIntent = new Intent();
		tIntent.setAction("com.qualevio.com.AlarmService");
		// Limits the implicit action to this app's own package, so only a service declared in this
		// app can receive it.
		tIntent.setPackage(getPackageName());
		startService(tIntent);
	}

	/**
	 * 安全退出提示窗口
	 */
	public void showTips() {
		// 当用户点击关闭系统是弹出警告框
		new AlertDialog.Builder(this).setTitle(getString(R.string.note)).setMessage(
				getString(R.string.quitProgramComfirm)).setPositiveButton(
				getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点“确认”后关闭窗口
						finish();
					}
				}).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点“取消”按钮，不做任何操作
					}
				}).show();

	}

	/** 当按下系统的返回键时的事件监听并弹出提示窗口 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键激发
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first event of a press opens the dialog, so key repeats from holding Back
			// are ignored. The dialog's confirm button finishes this activity; its cancel button
			// does nothing.
			showTips();
		}
		return false;
	}

	// 更新个人信息
	private void updatemyUserInfo() {
		final UpdateServiceController usc = new UpdateServiceController(this);
		// Runs the server call off the main thread. The preferences are written from this thread
		// with commit, which blocks only this thread.
		Thread t = new Thread() {
			public void run() {
				Log.e("q", "开始从服务器更新最新的数据");
				User u = usc.getMyUserInfo();
				if (u == null) {
					return; // no answer from the server: the stored info stays as it was
				}
				SharedPreferences s = getSharedPreferences("myUserInfo",
						MODE_PRIVATE);
				SharedPreferences.Editor e1 = s.edit();
				// Each put overwrites the stored value. A null string from the server removes that
				// key, because putString with null acts as remove.
				e1.putInt("UserID", u.userID);
				e1.putString("UserName", u.userName);
				e1.remove("Password"); // the password is not kept on the phone
				e1.putString("IMEI", u.IMEI);
				e1.putString("Sex", u.Sex);
				e1.putString("CommunityID", u.city);
				e1.putString("Email", u.email);
				e1.putString("Phone", u.phone);
				e1.putString("Description", u.description);
				e1.putString("CommunityID", u.city);
				e1.commit();
				Log.i("gzf", "HomeBasic--oncreate--updateUserInfo"
						+ "ffffff" + u.userID + "username" + u.userName
						+ "description" + u.description + "phone"
						+ u.phone + "email" + u.email);
			}
		};
		t.start();
	}
}

package com.qualevio.weilin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Turns a new-message broadcast into a status-bar notification.
 */
public class NotificationBroadcast extends BroadcastReceiver {

	static final int NOTIFICATION_ID = 12333;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("f", "发来消息啦~~~~~~~~~~~~~~~");
		// The "newMessage" extra is the unread count shown in the title.
		String newMessage = intent.getExtras().getString("newMessage");
		makeANotifaction(newMessage, context);
	}

	// 做一个 notification
	private void makeANotifaction(String data,Context context) {
		Log.d("f", "make notification");

		// 1.点击通知后跳转的 intent
		Intent intent = new Intent(context, HomeBasic.class);
		// Opens HomeBasic on tab 1.
		intent.putExtra("currentTab", 1);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

		// 2.notification 对象初始化
		Notification notification = new Notification();
		// 设置图标
		notification.icon = R.drawable.icon;
		notification.tickerText = "新消息";
		// 消息到达时间
		notification.when = System.currentTimeMillis();
		// 设置默认声音和震动
		// 统一使用系统默认提示音（短）
		notification.defaults = Notification.DEFAULT_SOUND; 
		// DEFAULT_ALL 震动声音全部都有设置，对于系统提示音，可换成DEFAULT_SOUND这样只会有声音，而没有震动
		notification.defaults = Notification.DEFAULT_ALL;

		notification.setLatestEventInfo(context, "您有" + data
				+ "条信息未读", "点击查看", pi);

		// 3.最后，由系统的notificationManager来管理
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed ID means each new broadcast replaces the previous notification instead of adding
		// another one.
		notificationManager.notify(NOTIFICATION_ID, notification);// 发送通知
	}

}

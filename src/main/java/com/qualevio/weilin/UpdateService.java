/*
 * Background service that polls for new chat messages and schedules its own next start through
 * AlarmManager. Each start checks connectivity, then either runs one ServiceWorker on a new thread
 * or schedules a retry in an hour, and calls stopSelf right away; the alarm's PendingIntent starts
 * the service again later. The worker keeps a back-off counter in the UPDATE_SERVICE preferences
 * and picks the next interval from it. Alarms and the new-message broadcast are posted as messages
 * to handler, so they run on the thread that created the service rather than on the worker.
 */
package com.qualevio.weilin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.qualevio.business.UpdateServiceController;

import java.util.Calendar;

public class UpdateService  extends Service{	
	//handler message codes
	static final int MAKE_NOTIFICATION = 74513;
	static final int MAKE_ALARM = 74530;
	static final int MAKE_BCAST = 75042;
	/**
	 * A fixed id, so each new notification replaces the one shown before.
	 */
	static final int NOTIFICATION_ID = 12333;
	/**
	 * This start value is overwritten in ServiceWorker by the stored preference, where a missing
	 * entry reads as 0.
	 */
	private int ruquestTime = 100;
	// 如果一旦没有最新消息，启动时间为N，当N变大时再次没有最新消息，启动时间为LONGTIME，
	// 当有最新消息，ruquestTime = 0,启动时间为SHORTTIME；
	static final int N = 30;
	private UpdateServiceController updateServiceController;
	/**
	 * LONGTIME is 60,000 ms (one minute) and SHORTTIME is 10,000 ms (ten seconds); both are
	 * offsets from now that makeAlarm adds to the current time.
	 */
	static final long LONGTIME = 1000 * 60 * 1;
	static final long SHORTTIME = 1000 * 10 * 1;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean sendMessage;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("gzf","检测聊天线程开始工作：{UpdateService--oncreate}");
		updateServiceController = new UpdateServiceController(this);
		boolean networkOk = CheckNetwork();
		if (networkOk){ //如果有网络 直接启动
			work();
		}
		else {			//如果无网，一小时后重试
			Log.e("gzf","网络连接失败，用户中断了网络连接--等待网络连接3600000毫秒后重试");
			// The hourly retry goes through the same alarm path, so the next start checks the
			// network again.
			setAlarm(AlarmManager.INTERVAL_HOUR);
		}
		// Runs right after the worker is started; the worker thread keeps running and its posted
		// messages are still handled.
		killmyself();	
	}
	
	Handler handler = new Handler(){//handle the notification event
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MAKE_NOTIFICATION) {	
				updateServiceController = new UpdateServiceController(
						UpdateService.this);
				// newMessage() gives the count of new messages, shown as text in the notification.
				String newMessage = "" + (updateServiceController.newMessage());
				makeANotifaction(newMessage);
			}
			else if (msg.what == MAKE_ALARM) {
				Bundle data = msg.getData();
				makeAlarm(data);
			}
			else if (msg.what == MAKE_BCAST) {
				Intent intent =	new Intent();
				intent.setAction("com.qualevio.action.NEW_MESSAGE_BROADCAST");
				updateServiceController = new UpdateServiceController(
						UpdateService.this);
				int newMessage = updateServiceController.newMessage();
				Log.e("gzf","总共有"+newMessage+"条信息");
				intent.putExtra("newMessage", newMessage+"");
				// Sent as an ordered broadcast, so receivers get it one at a time by priority and
				// can stop it.
				sendOrderedBroadcast(intent, null);
			}
			else{
				Log.d("f","msg.what != MAKENOTIFICATION"+msg.what);
			}
		}
	};
	
	public boolean CheckNetwork()
	{
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result stays false.
		if (cwjManager.getActiveNetworkInfo() != null)
		{
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
	
	public void killmyself(){
		Log.i("gzf","kill updateservice ："+"{UpdateService}");
		this.stopSelf(); //kill myself
	}
	
	public void work(){ //启动后台线程
		Thread thr = new Thread(null, new ServiceWorker(), "BackgroundService");
		thr.start();
	}
	
	class ServiceWorker implements Runnable{ //线程主体
		public void run() {
			preferences = getSharedPreferences("UPDATE_SERVICE", MODE_PRIVATE);
			editor = preferences.edit();
			ruquestTime = preferences.getInt("ruquestTime", 0);
			sendMessage = preferences.getBoolean("sendMessage", false);
			// A stored true flag is reset to false; the change is saved only by the commit at the
			// end of run.
			if (sendMessage) {
				editor.putBoolean("sendMessage", false);
			}
			Log.d("gzf", "后台线程");


			SharedPreferences myUserId = getSharedPreferences("MYUSERID",
					MODE_PRIVATE);
			int myId = updateServiceController.getMyUserId();
			// A zero id counts as unknown and is not stored.
			if (myId != 0) {
				Log.e("f", "henhao" + myId);
				SharedPreferences.Editor myEditor = myUserId.edit();
				myEditor.putInt("myUserId", myId);
				myEditor.commit();
			}
			
			// With an update, the max message id is stored and the broadcast sent only if fetching
			// the new messages succeeds; either way the counter resets to 0.
			if (updateServiceController.checkUpdate()) {
				if (updateServiceController.getNewMessage()) {
                    int messagemax = updateServiceController.getMaxMessageId(); //更新最大消息的id值	
					updateServiceController.setUpdate(messagemax);
					sendBroadcast_();
				}
				// The next poll comes soon, also when fetching the new messages failed.
				setAlarm(SHORTTIME);
				

				Log.d("f", "有更新将标志位清零");
				editor.putInt("ruquestTime", 0);
			} else { // 没有更新
				// Back-off trace with N = 30: reads of 0 through 29 each store the next value and
				// poll again in ten seconds. So 30 empty polls in a row end with a read of 30,
				// which schedules LONGTIME without changing the stored value. Every later empty
				// poll then stays at one minute until an update resets the counter.
				if (ruquestTime == 0) {
					Log.d("f", "requestTime中还没有被写入数据");
					editor.putInt("ruquestTime", 1);					
					setAlarm(SHORTTIME);
				} else if (ruquestTime > 0 && ruquestTime < N) {
					Log.d("f", "无数据将 但是ruquestTime 还在容忍范围内  ruquestTime++"
							+ ruquestTime);
					editor.putInt("ruquestTime", ruquestTime + 1);					
					setAlarm(SHORTTIME);
				} else { // 用户太长时间 没有消息 延长定时器时间
					Log.d("f", "N次数据位空将 时间设置为 LONGTIME" + ruquestTime);
					
					setAlarm(LONGTIME);
				}
			}
			// One commit saves both the counter and the sendMessage change made above.
			editor.commit();
		}
	}
	
	private void sendBroadcast_(){
		Message msg = new Message();
		msg.what = MAKE_BCAST;
		handler.sendMessage(msg);		
	}
	
    /**
     * Posted to handler rather than called directly, so makeAlarm runs on the handler's thread,
     * not on the worker.
     */
    private void setAlarm(long shorttime){   //to set next time alarm
		Message msg = new Message();
		msg.what = MAKE_ALARM;
		Bundle data = new Bundle();
		data.putLong("nextTime", shorttime);
		msg.setData(data);
		handler.sendMessage(msg);
    }
    	
	private void makeAlarm(Bundle data){
		long nextTime = data.getLong("nextTime");
		Log.d("f", "x新建闹钟");		
		AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
    	Intent tIntent = new Intent(this, UpdateService.class);  
        // The same target, request code 0 and flags each time give the same PendingIntent, so a
        // new alarm replaces any pending one instead of adding another.
        PendingIntent pi = PendingIntent.getService(this, 0, tIntent, 0);  
		Calendar c = Calendar.getInstance();   
		Log.d("f", "nextTime :"+nextTime);
		// RTC_WAKEUP uses wall-clock time and wakes the device; e.g. SHORTTIME fires at now plus
		// 10,000 ms.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis()+nextTime, pi);	
	}
	
	private void makeANotifaction(String data){
		Log.d("f", "make notification");
		Intent intent=new Intent(this,HomeBasic.class);
		// Tapping the notification opens HomeBasic with currentTab set to 2.
		intent.putExtra("currentTab",2);		
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

		Notification n = new Notification();
		n.icon = R.drawable.icon;
		n.tickerText = "新消息";
		n.when = System.currentTimeMillis();
		n.defaults = Notification.DEFAULT_SOUND;
		n.defaults = Notification.DEFAULT_ALL;
		n.setLatestEventInfo(this, "您有"+ data+"条信息", "点击查看", pi);	
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, n);
	}

	@Override
	public IBinder onBind(Intent arg0) {		
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("f", "service ondestroy");
		super.onDestroy();
	}
}

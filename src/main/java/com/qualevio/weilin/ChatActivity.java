/*
 * Shows a conversation with one other user, named by the "anotherUserId" and "anotherUserName"
 * extras of the starting Intent. History is read from the local store through ChatController on
 * background threads: in onResume, when the refresh button is pressed, and when a
 * NEW_MESSAGE_BROADCAST arrives. Sending posts the text over HTTP on its own thread, appends a
 * local "to" entity to a copy of the history and stores it. Worker threads do not update views.
 * They set newMessageEntities or tempListEntities and post a Handler message, and handleMessage
 * then builds a new ChatAdapter on the main thread and scrolls to the last row.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.business.ChatController;
import com.qualevio.entities.MyMessageEntity;
import com.qualevio.tools.HttpHelper;
import com.qualevio.tools.IQAUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends Activity {
	static final int ME = R.layout.list_say_me_item;
	static final int HE = R.layout.list_say_he_item;
	private SharedPreferences preferences;
	/**
	 * Result of the latest network check; when it is false, no reload thread is started.
	 */
	private Boolean flag;
	private ImageButton btnRe;
	MessageBroadcsatReceiver mBReceiver;
	/**
	 * Read again from the Intent by each worker, so it always matches the Intent's extra.
	 */
	private int anotherUserId;
	private ImageButton chat_back;
	private Button chatBtn;
	private EditText editText;
	private ListView chatListView;
	private TextView chatName;
	ChatController chatController;

	private String sendUrl = "http://weilin.example/message/postMessage/";// 发送
	/**
	 * History currently shown; replaced by workWork, update_view, the receiver and the
	 * UPDATE_VIEW_LOCAL branch.
	 */
	private List<MyMessageEntity> newMessageEntities;
	/**
	 * Built by the send thread as a copy of the history plus the message just sent.
	 */
	private List<MyMessageEntity> tempListEntities;
	private static final int UPDATE_VIEW = 0x123; // 通知界面更新-------服务器返回的
	private static final int UPDATE_VIEW_LOCAL = 0x2123;// 直接更新本地数据
	/**
	 * UPDATE_VIEW_LOCAL + 16 = 0x2133. The what-codes must stay distinct for the branches below.
	 */
	private static final int UPDATE_VIEW_DATABASE = UPDATE_VIEW_LOCAL + 16;// 直接更新本地数据库
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may change views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_VIEW_LOCAL) {
				if (tempListEntities != null) {
					// Re-enables the button that the send click disabled; this happens only after
					// the send thread has posted.
					chatBtn.setClickable(true);
					chatBtn.setText("发送");
					ChatAdapter ada = new ChatAdapter(ChatActivity.this,
							tempListEntities);
					chatListView.setAdapter(ada);
					editText.setText("");
					// get(0) needs a non-empty list; after a send, the list holds at least the new
					// message.
					String anotherUserName = tempListEntities.get(0).anotherUserName;
					if ("".equals(anotherUserName) || anotherUserName == null) {
						anotherUserName = "匿名用户";
						chatName.setText(anotherUserName);
					}
					// The list the send thread built becomes the shown history; this selects its
					// last row.
					newMessageEntities = tempListEntities;
					chatListView.setSelection(tempListEntities.size() - 1);
				}

			} else if (msg.what == UPDATE_VIEW_DATABASE) {
				// Shows the list that workWork or update_view loaded just before posting this
				// message.
				ChatAdapter ada = new ChatAdapter(ChatActivity.this,
						newMessageEntities);
				chatListView.setAdapter(ada);
				editText.setText("");
				String anotherUserName = getToUserName();
				if ("".equals(anotherUserName) || anotherUserName == null) {
					anotherUserName = "匿名用户";
				}
				// The title comes from the Intent extra; a null or empty name becomes the
				// anonymous label.
				chatName.setText(anotherUserName);
				
				chatListView.setSelection(newMessageEntities.size() - 1);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
		mBReceiver = new MessageBroadcsatReceiver();
		IntentFilter filter = new IntentFilter();
		// Receivers with higher priority get an ordered broadcast earlier.
		filter.setPriority(20);
		filter.addAction("com.qualevio.action.NEW_MESSAGE_BROADCAST");
		registerReceiver(mBReceiver, filter);
		chatBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editText.getText().toString().equals("")) {
					Toast.makeText(ChatActivity.this, "发送信息为空", 2000).show();
				} else {
					// The button stays disabled, labelled as waiting, until the send thread's
					// UPDATE_VIEW_LOCAL message arrives.
					chatBtn.setClickable(false);
					chatBtn.setText("等待");
					sendMessage();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		chat_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChatActivity.this.finish();
			}
		});
		btnRe.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpHelper httpHe = new HttpHelper(ChatActivity.this);
				// Reloads only when CheckNetwork reports a connection; otherwise the press does
				// nothing.
				flag = httpHe.CheckNetwork();
				if (flag) {
					Thread handle = new Thread() {
						public void run() {
							workWork();
						}
					};
					handle.start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		Log.e("f", "CHATACTIITY ---onResume");

		HttpHelper httpHe = new HttpHelper(ChatActivity.this);
		flag = httpHe.CheckNetwork();
		// Runs on every return to the foreground, including the first start after onCreate, so the
		// history is reloaded each time.
		if (flag) {
			Thread handle = new Thread() {
				public void run() {
					workWork();
				}
			};
			handle.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(mBReceiver);
		super.onDestroy();
	}

	private void setupView() {
		setContentView(R.layout.chat);
		btnRe = (ImageButton) findViewById(R.id.chatRefreshBtn);
		chatBtn = (Button) findViewById(R.id.chatSendBtn);
		editText = (EditText) findViewById(R.id.chatMessageText);
		chatListView = (ListView) findViewById(R.id.chatListListView);
		chat_back = (ImageButton) findViewById(R.id.chat_back);
		chatName = (TextView) findViewById(R.id.chat_name);
		chatController = new ChatController(this);
		Log.e("f", "chatactivity开始");
	}

	/**
	 * Runs on a worker thread: it loads the history for the other user, posts
	 * UPDATE_VIEW_DATABASE, then passes the highest message id to setRead and setReadTrue.
	 */
	protected void workWork() {
		preferences = getSharedPreferences("UPDATE_SERVICE", MODE_PRIVATE);
		anotherUserId = getToUserId();
		Log.e("iii", "!!!" + anotherUserId);
		Log.e("f", "得到anotherUserId" + anotherUserId);
		Log.e("f", "");
		Log.e("f", " 向服务器请求User的信息");
		ChatController chatcontroller = new ChatController(ChatActivity.this);
		newMessageEntities = chatcontroller
				.getMessageFormDataBase(anotherUserId);
		// Posted before the read marking, so the list appears without waiting for the two database
		// updates.
		updateView();
		int maxId = chatcontroller.getMaxMessageId(anotherUserId);
		chatcontroller.setRead(maxId, anotherUserId);
		chatcontroller.setReadTrue(maxId, anotherUserId);
	}

	protected void sendMessage() {
		Thread send = new Thread() {
			public void run() {
				// Reads the text on the send thread; the field is cleared only later by the
				// handler.
				String tempText = editText.getText().toString();
				anotherUserId = getToUserId();
				Log.e("f", anotherUserId + "anotherUserId");
				// For user 7 and the text "a b", this gives "&toUserId=7&text=a%20b".
				String postDataString = "&toUserId=" + anotherUserId + "&text="
						+ Uri.encode(tempText);
				Log.e("f", "postData=" + postDataString);
				Log.e("f", "sendUrl=" + sendUrl);
				HttpHelper httpHelper = new HttpHelper(ChatActivity.this
						.getBaseContext());
				// Blocks this thread until the server answers; the message id is parsed from the
				// returned string.
				String stringResult = httpHelper.GetData(sendUrl,
						postDataString);
				Log.e("z", "@@@@@@@@" + stringResult);
				ChatController cc = new ChatController(ChatActivity.this);
				int messageId = cc.getMessageIdForPost(stringResult);
				Log.e("z", "@@@@@@@@" + messageId);
				// --------------------------------显示数据
				Log.e("f", "看看现在的newMeesage是否为空" + newMessageEntities);
				// Makes sure a list exists; a loaded history then replaces it with a copy.
				if (tempListEntities == null) {
					tempListEntities = new ArrayList<MyMessageEntity>();
				}
				// A copy: the list shown by the adapter is only replaced on the UI thread.
				if (newMessageEntities != null)
					tempListEntities = new ArrayList<MyMessageEntity>(newMessageEntities);

				Log.e("f", tempListEntities + "hhhhhhhhhhhhhhhhhh");
				// 显示为我发送的text
				MyMessageEntity mmEntity = new MyMessageEntity();
				mmEntity.myUserName = "我：";
				mmEntity.text = tempText;
				mmEntity.orientation = "to";
				mmEntity.anotherUserName = getToUserName();
				mmEntity.anotherUserId = getToUserId();
				mmEntity.messageId = messageId;

				// ------------------创建时间
				Date d = new Date(); /* 获取当前日期 */
				// The formatted string carries whole seconds only, so createdTime loses the
				// milliseconds; ChatAdapter converts it back to a date with getDateFromSeconds.
				SimpleDateFormat spf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String x = spf.format(d);
				long xx = IQAUtil.getSecondsFromDate(x);
				mmEntity.createdTime = xx;
				tempListEntities.add(mmEntity);
				Log.e("f", tempListEntities + "hhhhhhhhhhhhhhhhhh");

				// The message is shown before the preference flag is set and before it is inserted
				// into the store.
				updateView_local();
				preferences = getSharedPreferences("UPDATE_SERVICE",
						MODE_PRIVATE);
				// commit() writes synchronously, which is acceptable here because this runs off
				// the main thread.
				preferences.edit().putBoolean("sendMessage", true).commit();

				ChatController chatController = new ChatController(
						ChatActivity.this);
				chatController.insertOneItem(mmEntity);

			}
		};
		send.start();

	}

	protected void updateView_local() {
		Message msg = new Message(); // 创建一个消息对象
		msg.what = UPDATE_VIEW_LOCAL; // 设置消息值 用来识别
		handler.sendMessage(msg); // 发送消息 使您创建的Handle调用handleMessage
									// 在里面写业务逻辑
	}

	private void updateView() {
		Message msg = new Message(); // 创建一个消息对象
		msg.what = UPDATE_VIEW_DATABASE; // 设置消息值 用来识别
		handler.sendMessage(msg); // 发送消息 使您创建的Handle调用handleMessage
									// 在里面写业务逻辑
	}

	/**
	 * getInt returns 0 when "anotherUserId" is missing; an Intent with no extras makes getExtras()
	 * null and this throws.
	 */
	private int getToUserId() {
		Intent intent = ChatActivity.this.getIntent();
		int anotherUserId = intent.getExtras().getInt("anotherUserId");
		return anotherUserId;
	}

	private String getToUserName() {
		Intent intent = ChatActivity.this.getIntent();
		// Returns null when the extra is missing; handleMessage turns that into the anonymous
		// label.
		String anotherUserName = intent.getExtras().getString("anotherUserName");
		return anotherUserName;
	}

	/**
	 * Reads the store on the calling thread, which is the main thread when the receiver calls it,
	 * then posts the refresh.
	 */
	private void update_view() {
		chatController = new ChatController(this);
		int anotherId = getToUserId();
		newMessageEntities = chatController.getMessageFormDataBase(anotherId);
		Message messsage = new Message();
		messsage.what = UPDATE_VIEW_DATABASE;
		handler.sendMessage(messsage);
	}

	class MessageBroadcsatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("f", "###########################################################################接收到信息");
			// onReceive runs on the main thread, so this load and the one in update_view both
			// block it.
			chatController = new ChatController(context);
			int anotherId = getToUserId();
			newMessageEntities = chatController.getMessageFormDataBase(anotherId);
			update_view();
		}
	}
}

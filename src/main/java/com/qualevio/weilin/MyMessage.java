/*
 * Lists conversations from MyMessageController's local database, rebuilding the list and a fresh
 * adapter on every onResume. Server fetches come only through MessageHandler, which is registered
 * with MyApp in onCreate. On MyBasic.REFRESH_MESSAGE it runs UpdateServiceController on a worker
 * thread and then reloads on the UI thread. messageList is reassigned with each load, and the
 * click listener reads it by position.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualevio.business.MyMessageController;
import com.qualevio.business.UpdateServiceController;
import com.qualevio.entities.MyMessageEntity;
import com.qualevio.entities.MyMessageViewCache;
import com.qualevio.tools.IQAUtil;
import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * MyBasic's third tab: one row per contact from the local message database, with the last text,
 * its date and the new and total counts. A row opens the chat with that contact.
 */
public class MyMessage extends Activity {
	private ListView myMessageListView;
	private List<MyMessageEntity> messageList;
	MessageHandler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		myMessageListView = (ListView) findViewById(R.id.myMessageListView);
		myMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match messageList because the adapter was built from this same list in
				// the same loadMessages call.
				MyMessageEntity m = messageList.get(position);
				Intent intent = new Intent(MyMessage.this, ChatActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putString("anotherUserName", m.anotherUserName);
				mbundle.putInt("anotherUserId", m.anotherUserId);
				intent.putExtras(mbundle);
				startActivity(intent);
			}
		});
		messageHandler = new MessageHandler();
		((MyApp) getApplication()).setMessageHandler(messageHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on each resume picks up counts changed elsewhere, such as the new count reset
		// after a chat has been read.
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** Shows the contacts as the local database holds them now. */
	private void loadMessages() {
		messageList = new MyMessageController(this).getLocalMessageFromDataBase();
		myMessageListView.setAdapter(new ArrayAdapter<MyMessageEntity>(this, 0, messageList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = convertView;
				MyMessageViewCache viewCache;
				if (rowView == null) {
					rowView = getLayoutInflater().inflate(R.layout.mymessage_messagelayout_basic, null);
					viewCache = new MyMessageViewCache(rowView);
					rowView.setTag(viewCache);
				} else {
					viewCache = (MyMessageViewCache) rowView.getTag();
				}
				MyMessageEntity m = getItem(position);
				viewCache.getName().setText(m.anotherUserName);
				viewCache.getText().setText(m.text);
				viewCache.getDate().setText(IQAUtil.getDateFromSeconds(m.createdTime + ""));
				// Counts are turned into strings because setText with an int would look the number
				// up as a resource id.
				viewCache.getNew().setText(m.newCount + "");
				viewCache.getSum().setText(m.sum + "");
				return rowView;
			}
		});
	}

	/**
	 * Takes MyBasic's refresh: fetches the new messages off the main thread, then reloads the list.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MyBasic.REFRESH_MESSAGE) {
				new Thread() {
					public void run() {
						UpdateServiceController controller = new UpdateServiceController(MyMessage.this);
						// The && stops early: getNewMessage runs only after checkUpdate is true,
						// and setUpdate records the highest message id only when both succeeded.
						if (controller.checkUpdate() && controller.getNewMessage()) {
							controller.setUpdate(controller.getMaxMessageId());
						}
						// loadMessages touches views, so it goes back to the UI thread, and it
						// runs even when nothing was fetched.
						runOnUiThread(new Runnable() {
							public void run() {
								loadMessages();
							}
						});
					}
				}.start();
			}
		}
	}
}

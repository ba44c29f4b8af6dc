/*
 * Lets the user type feedback and send it. The send button checks that the text is not empty,
 * shows a spinner and calls postFeedback, which starts a worker thread. The worker sends the
 * URL-encoded text through FeedBackController, stores the reply in result and posts "OK" to
 * mMainHandler. The handler runs on the main thread, clears the box and shows either a success
 * toast or the server's message.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.qualevio.business.FeedBackController;
import com.qualevio.entities.HttpResult;
import com.qualevio.tools.DialogHelper;
import com.mobclick.android.MobclickAgent;

public class Feedback extends Activity {
	private ProgressDialog mpDialog;
	EditText edtFeedBackContent;
	private DialogHelper dialogHelper;
	private Handler mMainHandler;
	/**
	 * Written by the worker before it sends its message and read by mMainHandler afterwards, so
	 * the handler reads the reply to the post that just ended.
	 */
	HttpResult result;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		dialogHelper = new DialogHelper(context);
		ImageButton btnBackFeedBack = (ImageButton) this
				.findViewById(R.id.btnBackFeedBack);
		btnBackFeedBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Feedback.this.finish();
			}
		});
		this.edtFeedBackContent = (EditText) this
				.findViewById(R.id.edtFeedBackContent);
		this.edtFeedBackContent
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						EditText _v = (EditText) v;
						// The hint moves into the tag while the box has focus. Gaining focus saves
						// the hint there and clears it; losing focus puts it back from the tag.
						if (!hasFocus) {
							_v.setHint(_v.getTag().toString());
						}
						else {
							String hint = _v.getHint().toString();
							_v.setTag(hint);
							_v.setHint("");
						}
					}
				});
		Button btnPostFeedBack = (Button) this
				.findViewById(R.id.btnPostFeedBack);
		btnPostFeedBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Feedback.this.edtFeedBackContent != null
						&& Feedback.this.edtFeedBackContent.getText().length() != 0) {
					try {
						// 显示等待
						Feedback.this.mpDialog = new ProgressDialog(
								context);
						Feedback.this.mpDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						Feedback.this.mpDialog
								.setMessage(getString(R.string.submiting));
						Feedback.this.mpDialog.setIndeterminate(true);
						// Not cancelable, so the dialog stays up until the worker closes it.
						Feedback.this.mpDialog.setCancelable(false);
						Feedback.this.mpDialog.show();
						Feedback.this.postFeedback();
					}
					catch (Exception e) {
						Feedback.this.dialogHelper.confirm(e);
					}
				}
				else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.contentCannotNull),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Only the "OK" message the worker sends is acted on. The text is cleared
					// whether or not the server accepted the feedback.
					if (msg.obj.toString().equals("OK")) {
						Feedback.this.edtFeedBackContent.setText("");
						if (result.isSuccess) {
							String resultMessage = Feedback.this
									.getString(R.string.feedbackSubmitSuccess);
							Feedback.this.dialogHelper.toast("\n"
									+ resultMessage + "\n");
						}
						else{
							dialogHelper.confirm("Error",result.message);
						}
					}
				}
				catch (Exception e) {
					Feedback.this.dialogHelper.confirm(e);
				}
			}
		};
	}

	private void postFeedback() {
		Runnable r = new Runnable() {
			public void run() {
				// For example, the text "hi there" becomes the post data "&text=hi%20there".
				String postData = "&text="
						+ Uri.encode(Feedback.this.edtFeedBackContent.getText().toString());
				result = new FeedBackController(context)
						.PostFeedBack(postData);
				// The spinner is closed before the message is sent, so it is gone by the time the
				// result is shown.
				if (Feedback.this.mpDialog.isShowing()) {
					Feedback.this.mpDialog.cancel();
					Feedback.this.mpDialog.dismiss();
				}
				Message toMain = Feedback.this.mMainHandler.obtainMessage();
				toMain.obj = "OK";
				Feedback.this.mMainHandler.sendMessage(toMain);
			}
		};

		new Thread(r).start();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}

/*
 * Fills four text views from the "myUserInfo" preferences and lets the user rename themselves
 * through a dialog. On confirm, the trimmed name goes to InformationController.updateUserName. The
 * stored preference and the shown name change only when that call returns true, so the screen and
 * the preferences keep the name the server accepted.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevio.business.InformationController;
import com.qualevio.tools.DialogHelper;

/**
 * My account (More -> account): shows the "myUserInfo" preferences that HomeBasic stores and
 * changes my user name on the server.
 */
public class MyInformation extends Activity {
	private TextView myInfo_userName;
	private SharedPreferences myUserInfo;
	private DialogHelper dialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinformation);
		dialogHelper = new DialogHelper(this);
		myUserInfo = getSharedPreferences("myUserInfo", MODE_PRIVATE);
		myInfo_userName = (TextView) findViewById(R.id.myInfo_userName);
		// A missing key shows as empty text.
		myInfo_userName.setText(myUserInfo.getString("UserName", ""));
		((TextView) findViewById(R.id.myInfo_Tel)).setText(myUserInfo.getString("Phone", ""));
		((TextView) findViewById(R.id.myInfo_email)).setText(myUserInfo.getString("Email", ""));
		((TextView) findViewById(R.id.myInfo_jianjie)).setText(myUserInfo.getString("Description", ""));
		Button updateMyInfo = (Button) findViewById(R.id.updateMyInfo_);
		updateMyInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showInputUserName();
			}
		});
	}

	/** Asks for the new user name and sends it. */
	private void showInputUserName() {
		View inputView = View.inflate(this, R.layout.input_myusername, null);
		final EditText inputMyUserName = (EditText) inputView.findViewById(R.id.inputMyUserName);
		// The dialog starts from the name on screen, which after each accepted change equals the
		// stored one.
		inputMyUserName.setText(myInfo_userName.getText());
		new AlertDialog.Builder(this).setTitle(getString(R.string.editInformation)).setView(inputView)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String userName = inputMyUserName.getText().toString().trim();
						// The update runs on the main thread inside the click handler, and the
						// toast reports its outcome.
						if (new InformationController(MyInformation.this).updateUserName(userName)) {
							// commit writes the preference at once, before the screen is updated.
							myUserInfo.edit().putString("UserName", userName).commit();
							myInfo_userName.setText(userName);
							dialogHelper.toast("修改成功");
						} else {
							// On failure nothing is stored and the old name stays shown.
							dialogHelper.toast("修改失败");
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}
}

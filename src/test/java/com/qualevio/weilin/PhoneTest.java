package com.qualevio.weilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.stubs.Phone;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a person with the phone stand-in, and as a neighbour with another phone. */
abstract class PhoneTest {
	/** Neighbours of the seed: 张阿姨 (a bicycle), 李师傅 (a bookshelf, a lamp), 王老师 (21 old books in 幸福里). */
	static final String ZHANG = "860000000000900", LI = "860000000000901", WANG = "860000000000902";
	Phone phone;
	HomeBasic homeBasic;

	void start(Phone phone) {
		this.phone = phone;
		homeBasic = (HomeBasic) phone.launch(HomeBasic.class, new Intent());
	}

	void start() throws Exception {
		start(new Phone());
	}

	/** On first run the board is empty until a nearby community is ticked. */
	void tickFirstCommunity() {
		phone.dialog("0");
		phone.dialog("positive");
	}

	String text(String idName) {
		return ((TextView) phone.view(idName)).getText().toString();
	}

	/** Rows of a list, its header and footer left out. */
	int rows(String idName) {
		ListView list = (ListView) phone.view(idName);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	int myUserId() {
		return homeBasic.getSharedPreferences("MYUSERID", 0).getInt("myUserId", 0);
	}

	/** Another phone is just another IMEI: a request of a neighbour to the server. */
	static String neighbour(String imei, String path, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("imei=" + imei + "&userName=&password=" + params).getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

}

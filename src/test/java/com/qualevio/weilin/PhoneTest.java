/*
 * Base of the phone tests. start hands a Phone to the test and opens HomeBasic through it. The
 * helpers then read views, list rows, toasts and dialogs by id name on whatever activity that
 * phone shows at the time. myUserId reads preferences through homeBasic, so it needs start first.
 * The static helpers post to the server over plain HTTP as other IMEIs, and the app under test
 * only sees their effect the next time it asks the server.
 */
package com.qualevio.weilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.stubs.Phone;
import com.qualevio.tools.FilePostHepler;

import java.io.File;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a person with the phone stand-in, and as a neighbour with another phone. */
abstract class PhoneTest {
	/** Neighbours of the seed: 张阿姨 (a bicycle), 李师傅 (a bookshelf, a lamp), 王老师 (21 old books in 幸福里). */
	static final String ZHANG = "860000000000900", LI = "860000000000901", WANG = "860000000000902";
	Phone phone;
	HomeBasic homeBasic;
	NetworkInfo network;

	void start(Phone phone) {
		this.phone = phone;
		// launch settles before it returns, so the first screen, its tabs and any dialog raised at
		// start are already there.
		homeBasic = (HomeBasic) phone.launch(HomeBasic.class, new Intent());
	}

	void start() throws Exception {
		start(new Phone());
	}

	/** On first run the board is empty until a nearby community is ticked. */
	void tickFirstCommunity() {
		// Taps item 0 of the latest dialog, then its positive button; dialog("0") throws if that
		// dialog has no item 0.
		phone.dialog("0");
		phone.dialog("positive");
	}

	String text(String idName) {
		return ((TextView) phone.view(idName)).getText().toString();
	}

	/** Rows of a list, its header and footer left out. */
	int rows(String idName) {
		ListView list = (ListView) phone.view(idName);
		// A ListView with headers or footers wraps its adapter, and that count includes them: 5
		// items with one header and one footer give 3 rows. A list with no adapter yet counts as
		// 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Takes the phone's network away (false) or gives it back (true). */
	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Turning off first saves the active NetworkInfo, and turning on restores that saved one.
		// So a network(true) before any network(false) sets null and leaves the phone without a
		// network.
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** True while a thread that the app started waits in a Looper of its own. */
	static boolean appThreadWaitsInALooper() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// Threads created without a name get the JVM default name Thread-N, so this matches
			// unnamed threads.
			if (t.getKey().getName().startsWith("Thread-") && Phone.waitsInLooper(t.getValue())) {
				return true;
			}
		}
		return false;
	}

	int myUserId() {
		// Gives 0 when no id has been stored yet.
		return homeBasic.getSharedPreferences("MYUSERID", Context.MODE_PRIVATE).getInt("myUserId", 0);
	}

	/** A neighbour publishes an information with a picture in that community. */
	static void publish(String imei, String communityId, String text) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("imei", imei);
		fields.put("communityID", communityId);
		fields.put("text", text);
		fields.put("price", "50");
		FilePostHepler.post("http://api.example/information/publish.aspx", fields,
				Collections.singletonMap("imageContent0", new File("stubs/seed/bookshelf.png")));
	}

	/** Another phone is just another IMEI: a request of a neighbour to the server. */
	static String neighbour(String imei, String path, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		c.setDoOutput(true);
		// params is appended as it is, so it must begin with &. userName and password are sent
		// empty.
		c.getOutputStream().write(("imei=" + imei + "&userName=&password=" + params).getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

}

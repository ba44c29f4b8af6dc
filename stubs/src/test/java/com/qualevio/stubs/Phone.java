/*
 * Drives the app under Robolectric as one phone. launch and start put activities on stack; a
 * TabActivity's tab children are kept apart and shown in its tabcontent. Every action a person
 * takes ends in settle, which repeats carryOut until the main looper and the app's threads stay
 * quiet for three rounds. carryOut finishes activities and hands their results to their callers.
 * It also starts requested activities or answers gallery and camera requests, runs started
 * services and fires due alarms. Tests read the screen through view, current and describe.
 */
package com.qualevio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the parts of a phone that Robolectric leaves undone, so that the app's own parts
 * meet: it starts the current tab's activity inside its TabActivity, carries out started
 * activities (with their results), services and due alarms, and gives the phone an IMEI, a
 * network, a cell tower and a Wi-Fi scan that the server replacement's Gears table knows, the
 * app's data directory, and gallery and camera answers. Used by the tests and the start command.
 */
public class Phone {
	public final String imei;
	public static final File DATA = new File("/data/data/com.qualevio.weilin");
	final Application app = RuntimeEnvironment.getApplication();
	/** Started activities, the foreground last; a TabActivity's children are in tabChildren. */
	public final List<Activity> stack = new ArrayList<Activity>();
	final Map<Activity, Map<String, Activity>> tabChildren = new HashMap<Activity, Map<String, Activity>>();
	final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	/** The file that answers the next gallery or camera request. */
	public File picture;
	/** What the app asked other apps of the phone to do (the installer, the settings). */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** A phone of a new user, with the server replacement back at its seed. */
	public Phone() throws Exception {
		// Each new Phone gets a fresh IMEI from the clock, whereas a real device keeps one IMEI.
		this("86" + String.format("%013d", System.nanoTime() % 10000000000000L));
	}

	/** The phone of the user with that IMEI (one of the seed's neighbours, say). */
	public Phone(String imei) throws Exception {
		this.imei = imei;
		WeilinServer.startOrReset();
		if (DATA.exists()) {
			for (File f : DATA.listFiles()) {
				f.delete();
			}
		}
		DATA.mkdirs();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4133, 17025);
		shadowOf(tm).setCellLocation(cell);
		ScanResult accessPoint = new ScanResult();
		accessPoint.BSSID = "00:1a:2b:3c:4d:5e";
		accessPoint.SSID = "weilin";
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(accessPoint));
		Robolectric.setupContentProvider(Gallery.class, "media");
		picture = new File(WeilinServer.STUBS + "seed/lamp.png");
		PhoneCamera.phone = this;
	}

	/** Opens the launcher. */
	public Activity launch(Class<? extends Activity> type, Intent intent) {
		Activity a = start(type, intent.setClass(app, type), null);
		settle();
		return a;
	}

	/** The activity a person sees: the foreground one, or its current tab's child, all the way down. */
	public Activity current() {
		Activity a = stack.get(stack.size() - 1);
		while (currentChild(a) != null) {
			a = currentChild(a);
		}
		return a;
	}

	/** The activity of a's current tab, or null when a shows none. */
	Activity currentChild(Activity a) {
		return tabChildren.containsKey(a) ? tabChildren.get(a).get(((TabActivity) a).getTabHost().getCurrentTabTag()) : null;
	}

	<T extends Activity> T start(Class<T> type, Intent intent, Activity parent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		if (parent != null) {
			shadowOf(controller.get()).setParent(parent);
			controller.get().getWindow().setContainer(parent.getWindow());
			controller.create().start().postCreate(null).resume();
		} else {
			controller.setup();
			stack.add(controller.get());
		}
		final T activity = controller.get();
		surfaces(activity.getWindow().getDecorView(), true);
		if (activity instanceof TabActivity) {
			tabChildren.put(activity, new HashMap<String, Activity>());
			// Robolectric's TabActivity keeps its tabs on a TabHost of its own that no window
			// shows; a phone shows their indicators in the layout's TabWidget, where a tap on one
			// switches tab.
			final TabHost host = ((TabActivity) activity).getTabHost();
			for (int i = 0; host.getChildCount() > 0; i++) {
				View indicator = host.getChildAt(0);
				host.removeViewAt(0);
				indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				((TabWidget) activity.findViewById(android.R.id.tabs)).addView(indicator);
				final int index = i;
				indicator.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						host.setCurrentTab(index);
					}
				});
			}
			showTab((TabActivity) activity);
			host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					showTab((TabActivity) activity);
				}
			});
		}
		return activity;
	}

	/** Starts the current tab's activity with its TabActivity as parent and shows it in tabcontent. */
	void showTab(TabActivity tabs) {
		TabHost host = tabs.getTabHost();
		((TabWidget) tabs.findViewById(android.R.id.tabs)).setCurrentTab(host.getCurrentTab());
		Map<String, Activity> children = tabChildren.get(tabs);
		String tag = host.getCurrentTabTag();
		Activity child = children.get(tag);
		if (child == null) {
			Intent intent = shadowOf(host).getCurrentTabSpec() == null ? null : shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			if (intent == null) {
				return;
			}
			child = start(classOf(intent), new Intent(intent), tabs);
			children.put(tag, child);
		} else {
			chain(child, "onResume");
		}
		FrameLayout content = (FrameLayout) tabs.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		View decor = child.getWindow().getDecorView();
		if (decor.getParent() instanceof ViewGroup) {
			((ViewGroup) decor.getParent()).removeView(decor);
		}
		content.addView(decor);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pauses or resumes the foreground activity, with its current tab's activity, all the way down. */
	void front(String step) {
		chain(stack.get(stack.size() - 1), step);
	}

	void chain(Activity a, String step) {
		for (; a != null; a = currentChild(a)) {
			call(a, step);
		}
	}

	/** Calls one of Activity's protected lifecycle methods (onResume, onPause, ...) on a. */
	static void call(Activity a, String step) {
		try {
			Method m = Activity.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(a);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the app's background threads have answered, carrying out what
	 * the app started meanwhile: activities, results of finished ones, services and due alarms.
	 */
	public void settle() {
		// Gives up after some 20 s of a thread that never idles.
		for (int quiet = 0, rounds = 0; quiet < 3 && rounds < 600; rounds++) {
			ShadowLooper.idleMainLooper();
			boolean busy = carryOut() || appThreadsRunning();
			ShadowLooper.idleMainLooper();
			quiet = busy ? 0 : quiet + 1;
			// Sleeps in real time between rounds, so settle takes at least 3 × 15 = 45 ms even
			// when nothing runs.
			sleep(busy ? 30 : 15);
		}
	}

	boolean carryOut() {
		boolean did = false;
		// A phone hands the finish of a tab's activity to its TabActivity; Robolectric does not.
		for (Map.Entry<Activity, Map<String, Activity>> tabs : tabChildren.entrySet()) {
			for (Activity child : tabs.getValue().values()) {
				if (child.isFinishing() && !tabs.getKey().isFinishing()) {
					tabs.getKey().finishFromChild(child);
					did = true;
				}
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i);
			if (a.isFinishing() && !a.isDestroyed()) {
				stack.remove(i);
				Activity caller = callers.remove(a);
				Integer requestCode = requestCodes.remove(a);
				ShadowActivity shadow = shadowOf(a);
				destroy(a);
				if (caller != null && requestCode != null && requestCode >= 0) {
					deliver(caller, requestCode, shadow.getResultCode(), shadow.getResultIntent());
				}
				if (i == stack.size() && i > 0) {
					front("onResume");
				}
				did = true;
			}
		}
		ShadowActivity.IntentForResult started;
		while (!stack.isEmpty() && (started = shadowOf(stack.get(0)).getNextStartedActivityForResult()) != null) {
			Activity caller = current();
			Intent intent = started.intent;
			did = true;
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				front("onPause");
				Activity a = start(classOf(intent), intent, null);
				callers.put(a, caller);
				requestCodes.put(a, started.requestCode);
			} else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
				// Always answers the gallery request at once with RESULT_OK and picture; a phone
				// would show a picker that can be cancelled.
				deliver(caller, started.requestCode, Activity.RESULT_OK, new Intent().setData(Gallery.uriOf(picture)));
			} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
				copy(picture, Gallery.fileOf((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
				// The camera answer copies picture to the EXTRA_OUTPUT file and returns no result
				// data.
				deliver(caller, started.requestCode, Activity.RESULT_OK, null);
			} else {
				// Intents for other apps are only recorded in outside; nothing is started.
				outside.add(intent);
			}
		}
		shadowOf(app).clearNextStartedActivities();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			runService(service);
			did = true;
		}
		return fireAlarms(0) || did;
	}

	/**
	 * Fires the alarms set so far that fall due in the next millis. The app sets its alarms from
	 * Calendar's clock, so they fall due by that clock.
	 */
	boolean fireAlarms(long millis) {
		boolean did = false;
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (alarm.operation != null && alarm.getTriggerAtMs() <= Calendar.getInstance().getTimeInMillis() + millis) {
				// Every fired alarm is cancelled, so unlike AlarmManager a repeating alarm fires
				// only once here. Its intent is always run as a service, whatever kind of
				// PendingIntent holds it.
				am.cancel(alarm.operation);
				runService(shadowOf(alarm.operation).getSavedIntent());
				did = true;
			}
		}
		return did;
	}

	void runService(Intent intent) {
		Class<?> type;
		try {
			type = intent.getComponent() != null ? Class.forName(intent.getComponent().getClassName())
					: Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Service> serviceType = (Class<? extends Service>) type;
		// Each start builds and creates a new service instance and never destroys it. Android
		// instead passes further starts of a running service to its onStartCommand without
		// creating it again.
		Robolectric.buildService(serviceType, intent).create().startCommand(0, 1);
	}

	/** Lets the alarms that are due in the next millis fire, as the clock moves on. */
	public void waitFor(long millis) {
		fireAlarms(millis);
		ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
		settle();
	}

	/** How long until the next alarm falls due, by the clock the app sets its alarms from. */
	public long nextAlarmIn() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs() - Calendar.getInstance().getTimeInMillis();
	}

	static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(caller, requestCode, resultCode, data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A phone creates the surfaces of a window that shows, and destroys them when it goes. */
	static void surfaces(View v, boolean created) {
		if (v instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
				if (created) {
					callback.surfaceCreated(holder);
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaces(((ViewGroup) v).getChildAt(i), created);
			}
		}
	}

	static void destroy(Activity a) {
		surfaces(a.getWindow().getDecorView(), false);
		for (String step : new String[] { "onPause", "onStop", "onDestroy" }) {
			call(a, step);
		}
	}

	/**
	 * True while a thread that the app started is working: anything but waiting in its looper or
	 * for its pool's next task.
	 */
	static boolean appThreadsRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			String name = t.getKey().getName();
			if ((name.startsWith("Thread-") || name.startsWith("pool-") || name.equals("BackgroundService"))
					&& !idle(t.getKey().getState(), t.getValue())) {
				return true;
			}
		}
		return false;
	}

	static boolean idle(Thread.State state, StackTraceElement[] stack) {
		if (state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) {
			return state == Thread.State.TERMINATED;
		}
		if (waitsInLooper(stack)) {
			return true;
		}
		for (StackTraceElement frame : stack) {
			if (frame.getMethodName().equals("getTask")) {
				return true;
			}
		}
		return false;
	}

	/** True when the stack waits in its thread's Looper for the next message. */
	public static boolean waitsInLooper(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (frame.getClassName().equals("android.os.MessageQueue") && frame.getMethodName().equals("next")) {
				return true;
			}
		}
		return false;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void copy(File from, File to) {
		try {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- what a person does ----

	public View view(String idName) {
		Activity a = current();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (v == null && popup != null && popup.isShowing()) {
			v = popup.getContentView().findViewById(id);
		}
		if (v == null) {
			v = a.findViewById(id);
		}
		if (v == null && a.getParent() != null) {
			v = a.getParent().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	public void tap(String idName) {
		View v = view(idName);
		v.performClick();
		settle();
	}

	public void type(String idName, String text) {
		View v = view(idName);
		v.requestFocusFromTouch();
		shadowOf(current()).setCurrentFocus(v);
		((TextView) v).setText(text);
		settle();
	}

	public void row(String idName, int position) {
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(idName);
		shadowOf((android.widget.ListView) list).performItemClick(position);
		settle();
	}

	public void back() {
		key("BACK");
	}

	/**
	 * Presses a key (its KeyEvent name without KEYCODE_, e.g. CAMERA). It goes where a phone
	 * sends it: to a tab's activity when a view in it has the focus, else to its TabActivity.
	 */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		Activity a = current();
		Activity target = a.getParent() != null && a.getCurrentFocus() == null ? a.getParent() : a;
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/** Presses a button of the dialog on top: "positive", "negative" or "neutral"; or taps its item n, if it has one. */
	public void dialog(String which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (which.matches("[0-9]+")) {
			int item = Integer.parseInt(which);
			android.widget.ListView items = dialog.getListView();
			if (item >= items.getCount()) {
				throw new IllegalArgumentException("the dialog has no item " + item + "; it has " + items.getCount());
			}
			if (items.getChoiceMode() == android.widget.ListView.CHOICE_MODE_MULTIPLE) {
				items.performItemClick(null, item, 0);
			} else {
				shadowOf(dialog).clickOnItem(item);
			}
		} else {
			int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			dialog.getButton(button).performClick();
		}
		settle();
	}

	/** Taps the tab with that tag (Home, My, Publish, square, More; Mycollect, MyPublish, MyMessage). */
	public void tab(String tag) {
		for (Activity a = stack.get(stack.size() - 1); tabChildren.containsKey(a); a = currentChild(a)) {
			TabHost host = ((TabActivity) a).getTabHost();
			if (shadowOf(host).getSpecByTag(tag) != null) {
				// Robolectric's setCurrentTabByTag tells no listener; setCurrentTab does.
				host.setCurrentTabByTag(tag);
				host.setCurrentTab(host.getCurrentTab());
				break;
			}
		}
		settle();
	}

	/** What the screen shows: activity, visible texts, the dialog, the last toast, notifications. */
	public String describe() {
		Activity a = current();
		StringBuilder s = new StringBuilder("screen: " + a.getClass().getSimpleName() + "\n");
		texts(stack.get(stack.size() - 1).getWindow().getDecorView(), s);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			s.append("dialog: ");
			texts(dialog.getWindow().getDecorView(), s);
		}
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			s.append("popup: ");
			texts(popup.getContentView(), s);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			s.append("notification: ").append(n.tickerText).append(' ').append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append('\n');
		}
		for (Intent intent : outside) {
			s.append("asked the phone: ").append(intent.getAction()).append(' ').append(intent.getType()).append('\n');
		}
		return s.toString();
	}

	static void texts(View v, StringBuilder s) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + "=" : "";
			s.append("  [").append(id).append(((TextView) v).getText()).append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/**
	 * Gallery and media scanner stand-in: content://media/<n> whose _data column names a picture
	 * file.
	 */
	public static class Gallery extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		static Uri uriOf(File file) {
			files.add(file.getAbsolutePath());
			return Uri.parse("content://media/" + (files.size() - 1));
		}

		static File fileOf(Uri uri) {
			return "content".equals(uri.getScheme()) ? new File(files.get(Integer.parseInt(uri.getLastPathSegment()))) : new File(uri.getPath());
		}

		/** The scan that gives a file handed to another app (the camera) its content URI. */
		public Bundle call(String method, String arg, Bundle extras) {
			if (!"scan_file".equals(method)) {
				return super.call(method, arg, extras);
			}
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort order, and always gives one row with only the
		 * _data column; the media provider applies them.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment())) });
			return cursor;
		}

		public String getType(Uri uri) {
			// Gives image/png for any Uri, whatever the file holds.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Stores nothing and returns null, whereas the media provider returns the new row's
			// Uri.
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

/*
 * Logs each call under the MobclickAgent tag; onEvent ignores its context.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which is not served: it takes the three calls the app makes and
 * only logs them; nothing is sent anywhere.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}
}

/*
 * Adds no behaviour to Activity; its only members are the two constant flag values, 0 and 1.
 */
package com.qualevio.weilin;

import android.app.Activity;

/**
 * The Activity that the tab screens extend. FLAG_FROM_TAB and FLAG_FROM_ACTIVITY go in the "FROM"
 * extra of a Publish intent and tell Publish whether it runs as a tab or was started from a screen.
 */
public class ActivityBase extends Activity {
	public static final int FLAG_FROM_TAB = 0;
	public static final int FLAG_FROM_ACTIVITY = 1;
}

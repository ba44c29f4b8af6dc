/*
 * Activity that only shows the tab_host_first_view layout, with no other logic.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.os.Bundle;

public class Welcome1Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_first_view);

	}

}

/*
 * Holds no state of its own; finish hands control back to whichever screen started it.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * The about page (More -> about); imgbtnBackAbout closes it.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ImageButton imgbtnBackAbout = (ImageButton) findViewById(R.id.imgbtnBackAbout);
		imgbtnBackAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

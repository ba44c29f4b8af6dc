/*
 * Caches the child views of one message row so that each lookup by ID runs once per row. Each
 * getter looks up its view on first call and returns the stored reference after that. The view
 * given to the constructor must be the inflated row that holds these IDs.
 */
package com.qualevio.entities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.weilin.R;

public class MyMessageViewCache {
	TextView Name;
	TextView Text;
	TextView Date;
	TextView New;
	TextView Sum;
	ImageView Photo;

	private View baseView;

	public MyMessageViewCache(View baseView) {
		this.baseView = baseView;
	}

	/**
	 * A lookup that returns null is tried again on the next call, because null counts as not
	 * cached.
	 */
	public TextView getName() {
		if (Name == null) {
			Name = (TextView) baseView.findViewById(R.id.mymessage_name);
		}
		return Name;
	}

	public TextView getText() {
		if (Text == null) {
			Text = (TextView) baseView.findViewById(R.id.mymessage_text);
		}
		return Text;
	}

	public TextView getDate() {
		if (Date == null) {
			Date = (TextView) baseView.findViewById(R.id.mymessage_date);
		}
		return Date;
	}

	public TextView getNew() {
		if (New == null) {
			New = (TextView) baseView.findViewById(R.id.mymessage_new);
		}
		return New;
	}

	public TextView getSum() {
		if (Sum == null) {
			Sum = (TextView) baseView.findViewById(R.id.mymessage_sum);
		}
		return Sum;
	}

	public ImageView getPhoto() {
		if (Photo == null) {
			Photo = (ImageView) baseView.findViewById(R.id.mymessage_photo);
		}
		return Photo;
	}
}

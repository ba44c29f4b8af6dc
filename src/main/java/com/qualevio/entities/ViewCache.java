/*
 * Caches the child views of one item row in a list, looking each up by ID on first access and
 * reusing the stored reference after that. It must be built with the inflated row. A missing ID
 * yields null and is looked up again on each call.
 */
package com.qualevio.entities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.weilin.R;

public class ViewCache {

	TextView Name;
	TextView Address;
	TextView Introduce;
	TextView Price;
	TextView Time;
	ImageView Image;

	private View baseView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getName() {
		if (Name == null) {
			Name = (TextView) baseView.findViewById(R.id.TestNameId);
		}
		return Name;
	}

	public TextView getAddress() {
		if (Address == null) {
			Address = (TextView) baseView.findViewById(R.id.TestAddressId);
		}
		return Address;
	}

	public TextView getIntroduce() {
		if (Introduce == null) {
			Introduce = (TextView) baseView.findViewById(R.id.TestIntroduce);
		}
		return Introduce;
	}

	public TextView getPrice() {
		if (Price == null) {
			Price = (TextView) baseView.findViewById(R.id.TestPrice);
		}
		return Price;
	}

	public TextView getTime() {
		if (Time == null) {
			Time = (TextView) baseView.findViewById(R.id.TestTime);
		}
		return Time;
	}

	/**
	 * The image lookup follows the same rule as the text getters: it runs once, then returns the
	 * stored view.
	 */
	public ImageView getImage() {
		if (Image == null) {
			Image = (ImageView) baseView.findViewById(R.id.TestPhotoId);
		}
		return Image;
	}
}

/*
 * Caches the child views of one row in the user's own published items list, so that each lookup by
 * ID runs once while it succeeds. Each getter fills its field from the view given to the
 * constructor on first use. If the row lacks a matching ID, that getter returns null and repeats
 * the lookup on every call.
 */
package com.qualevio.entities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.weilin.R;

public class MyPublishViewCache {
	TextView Name;
	TextView Address;
	TextView Introduce;
	TextView Price;
	TextView Time;
	TextView Status;
	/**
	 * This field is named imgviewPhoto and is returned by getImage, not by a getter named after
	 * it.
	 */
	ImageView imgviewPhoto;
	
	private View baseView;
	
	public MyPublishViewCache(View baseView) {
		this.baseView = baseView;
	}
	
	public TextView getName() {
		if (Name == null) {
			Name = (TextView) baseView.findViewById(R.id.NameMyPublish);
		}
		return Name;
	}
	
	public TextView getAddress() {
		if (Address == null) {
			Address = (TextView) baseView.findViewById(R.id.AddressMyPublish);
		}
		return Address;
	}
	
	public TextView getIntroduce() {
		if (Introduce == null) {
			Introduce = (TextView) baseView.findViewById(R.id.IntroduceMyPublish);
		}
		return Introduce;
	}
	
	public TextView getPrice() {
		if (Price == null) {
			Price = (TextView) baseView.findViewById(R.id.PriceMyPublish);
		}
		return Price;
	}
	
	public TextView getTime() {
		if (Time == null) {
			Time = (TextView) baseView.findViewById(R.id.CreateTimeMyPublish);
		}
		return Time;
	}
	
	/**
	 * The status view exists only in this row layout, not in the general item row cached by
	 * ViewCache.
	 */
	public TextView getStatus() {
		if (Status == null) {
			Status = (TextView) baseView.findViewById(R.id.StatusMyPublish);
		}
		return Status;
	}
	
	public ImageView getImage() {
		if (imgviewPhoto == null) {
			imgviewPhoto = (ImageView) baseView.findViewById(R.id.PhotoMyPublish);
		}
		return imgviewPhoto;
	}
	

}

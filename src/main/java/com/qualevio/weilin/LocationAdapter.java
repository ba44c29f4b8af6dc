/*
 * Binds a list of Community objects to a list view, one row per entry, by inflating the given
 * layout and writing each entry's community field into one TextView of it. The public constructor
 * fixes Home's row layout and text id, and the protected one lets SquareAdapter supply its own.
 */
package com.qualevio.weilin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualevio.entities.Community;

import java.util.List;

/**
 * Rows of Home's community popup: one community name each.
 */
public class LocationAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy; getCount and getView read it on every call.
	 */
	private List<Community> communityList;
	private Context context;
	private int layout, textId;

	public LocationAdapter(List<Community> communityList, Context context) {
		this(communityList, context, R.layout.location_basic, R.id.txtLocation);
	}

	/** A row of layout whose TextView textId shows the community name. */
	protected LocationAdapter(List<Community> communityList, Context context, int layout, int textId) {
		this.communityList = communityList;
		this.context = context;
		this.layout = layout;
		this.textId = textId;
	}

	public int getCount() {
		return communityList.size();
	}

	public Object getItem(int position) {
		return communityList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only its text is rewritten.
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		TextView txtLocation = (TextView) convertView.findViewById(textId);
		txtLocation.setText(communityList.get(position).community);
		return convertView;
	}
}

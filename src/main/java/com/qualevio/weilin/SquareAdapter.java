/*
 * Keeps all of LocationAdapter's row binding and changes only the row layout and the id of the
 * text view that receives the community name.
 */
package com.qualevio.weilin;

import android.content.Context;

import com.qualevio.entities.Community;

import java.util.List;

/**
 * Rows of Square's hot communities: one community name each.
 */
public class SquareAdapter extends LocationAdapter {
	public SquareAdapter(List<Community> communityList, Context context) {
		super(communityList, context, R.layout.squarelayout_basic, R.id.hotCommunity);
	}
}

/*
 * Fills each row from one Information, plus the thumbnail of its first image. Thumbnails come from
 * an AsyncImageLoader owned by this adapter. Each row's ImageView is tagged with the URL it waits
 * for, so the callback, which runs later on the main thread, can find through listView the view
 * still waiting for that URL.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualevio.entities.Information;
import com.qualevio.entities.ViewCache;
import com.qualevio.tools.AsyncImageLoader;

import java.util.List;

/**
 * Row adapter for the informations of a community (Home, HotActivity). Rows are recycled through
 * a ViewCache kept in each row's tag; the thumbnail is loaded as MyPublishAdapter does.
 */
public class MessageAdapter extends ArrayAdapter<Information> {
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public MessageAdapter(Activity activity, List<Information> inforList, ListView listView) {
		// Resource id 0 is never used, because getView inflates the row itself.
		super(activity, 0, inforList);
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getContext is the Activity given to the constructor, which makes this cast hold.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.messagelayout_basic, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		Information info = getItem(position);
		ImageView imageView = viewCache.getImage();
		// A recycled row still shows the previous item's picture, so it gets the placeholder
		// first.
		imageView.setImageResource(R.drawable.list_image_default);
		imageView.setTag(null); // a late image of the row's last item finds no view
		if (info.informationImageList != null && info.informationImageList.size() > 0) {
			String imageUrl = info.informationImageList.get(0).thumbnailPic;
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The view is found by tag instead of capturing imageView, because by now the
					// row may show another item; in that case no view carries this URL and nothing
					// is set.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A non-null result is a cache hit, and the callback will not run for it.
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			}
		}
		viewCache.getName().setText(info.username);
		viewCache.getAddress().setText(info.community);
		viewCache.getIntroduce().setText(info.text);
		viewCache.getPrice().setText(info.price + activity.getString(R.string.yuan));
		viewCache.getTime().setText(info.createdtime);
		return rowView;
	}
}

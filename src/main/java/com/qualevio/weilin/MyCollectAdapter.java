/*
 * Builds one list row for each CollectInformation, reusing recycled rows through a
 * MyPublishViewCache kept in the row's tag. The first thumbnail is fetched through
 * AsyncImageLoader, and rows whose image is not yet cached show a default picture. When the image
 * arrives, the callback finds its target by searching the list view for the view tagged with that
 * URL, so a row that has since been reused for another item does not receive it.
 */
package com.qualevio.weilin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.entities.CollectInformation;
import com.qualevio.entities.MyPublishViewCache;
import com.qualevio.tools.AsyncImageLoader;

import java.util.List;

public class MyCollectAdapter extends ArrayAdapter<CollectInformation> {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private ListView listView;
	private Context context;

	public MyCollectAdapter(Activity activity, List<CollectInformation> inforList, ListView listView) {
		// Resource ID 0 is passed because getView inflates its own row layout.
		super(activity, 0, inforList);
		this.listView = listView;
		this.context = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		MyPublishViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();

			rowView = inflater.inflate(R.layout.mypublish_messagelayout_basic, null);
			// 配置对象的属性
			viewCache = new MyPublishViewCache(rowView);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			rowView.setTag(viewCache);
		} else {
			viewCache = (MyPublishViewCache) rowView.getTag();
		}
		CollectInformation info = getItem(position);
		System.out.println("=======>position" + position);
		// An error while setting up the image is only printed, and the text fields below are still
		// filled.
		try {
			ImageView imageView = viewCache.getImage();
			if (info.informationImageList != null && info.informationImageList.size() > 0) {
				String imageUrl = info.informationImageList.get(0).thumbnailPic;
				// The URL tag is what the load callback searches for, so it must be set before
				// loadDrawable is called.
				imageView.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
				// A null return means the image is not cached yet, so the default picture stays
				// until the callback replaces it.
				if (cachedImage == null) {
					imageView.setImageResource(R.drawable.list_image_default);
				} else {
					imageView.setImageDrawable(cachedImage);
				}
			} else {
				// Also replaces any image left on a recycled row, and its tag.
				imageView.setImageResource(R.drawable.list_image_default);
				imageView.setTag(null);
			}

		} catch (Exception ex) {
			System.out.println("----------Message View ex :" + ex.getMessage());
		}
		TextView Name = viewCache.getName();
		TextView Address = viewCache.getAddress();
		TextView Introduce = viewCache.getIntroduce();
		TextView Price = viewCache.getPrice();
		TextView Status = viewCache.getStatus();
		TextView Time = viewCache.getTime();
		Name.setText(info.username);
		Address.setText(info.community);
		Introduce.setText(info.text);
		// The price is followed directly by the yuan string, with no currency prefix or space.
		Price.setText(info.price + context.getString(R.string.yuan));
		Time.setText(info.createdtime);
		if (info.isClosed) {
			Status.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the status label's space in the row, so open and closed rows line
			// up.
			Status.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}
}

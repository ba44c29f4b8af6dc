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

import com.qualevio.entities.Information;
import com.qualevio.entities.MyPublishViewCache;
import com.qualevio.tools.AsyncImageLoader;

import java.util.List;

/**
 * Row adapter for MyPublish. Rows are recycled through a MyPublishViewCache kept in each row's
 * tag.
 */
public class MyPublishAdapter extends ArrayAdapter<Information> {
	private ListView listView;
	private Context context;
	private AsyncImageLoader asyncImageLoader;

	public MyPublishAdapter(Activity activity, List<Information> inforList,
			ListView listView) {
		super(activity, 0, inforList);
		asyncImageLoader = new AsyncImageLoader();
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
			rowView = inflater.inflate(R.layout.mypublish_messagelayout_basic,
					null);
			viewCache = new MyPublishViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (MyPublishViewCache) rowView.getTag();
		}
		Information info = getItem(position);
		try {
			ImageView imageView = viewCache.getImage();
			if (info.informationImageList != null
					&& info.informationImageList.size() > 0) {
				String imageUrl = info.informationImageList.get(0).thumbnailPic;
				// Tags the view with its URL so the async callback can find it. If the row has
				// been recycled to another URL, findViewWithTag no longer matches and the late
				// image is dropped.
				imageView.setTag(imageUrl);
				Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// Null means the image is still loading, so a placeholder is shown until
				// imageLoaded fires.
				if (cachedImage == null) {
					imageView
							.setImageResource(R.drawable.list_image_default);
				} else {
					imageView.setImageDrawable(cachedImage);
				}
			} else {
				imageView.setImageResource(R.drawable.list_image_default);
				imageView.setTag(null); // a late image of the row's last item finds no view
			}
		} catch (Exception ex) {
			System.out.println("----------Message View ex :" + ex.getMessage());
		}
		TextView Name, Address, Introduce, Price, Status, Time;// 声明各控件

		Name = viewCache.getName();
		Address = viewCache.getAddress();
		Introduce = viewCache.getIntroduce();
		Price = viewCache.getPrice();
		Status = viewCache.getStatus();
		Time = viewCache.getTime();

		Name.setText(info.username);
		Address.setText(info.community);
		Introduce.setText(info.text);
		// For example, a price of 35 shows "35" followed by the yuan unit.
		Price.setText(info.price + context.getString(R.string.yuan));
		Time.setText(info.createdtime);
		if (info.isClosed == true) {
			Status.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the label's space, so open and closed rows keep the same layout.
			Status.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}
}

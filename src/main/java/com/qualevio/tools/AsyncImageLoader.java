/*
 * Fetches bitmaps with HttpHelper.getImage on a new thread for each request and keeps each loaded
 * Drawable in imageCache under its URL. It hands the Drawable to the caller's ImageCallback
 * through a Handler bound to the main looper, so callbacks may touch views.
 */
package com.qualevio.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures off the main thread and keeps each one it loaded, by URL.
 */
public class AsyncImageLoader {
	/**
	 * Entries are never evicted; worker threads write the map while callers read it, so every
	 * access synchronizes on the map.
	 */
	private final Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the picture when it is loaded already; otherwise returns null, loads it on a thread
	 * of its own and hands it to the callback on the main thread. A picture that cannot be loaded
	 * is not handed on.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				// A hit returns at once, and the callback is not called for it.
				return imageCache.get(imageUrl);
			}
		}
		new Thread() {
			public void run() {
				try {
					Bitmap bitmap = HttpHelper.getImage(imageUrl);
					// On a null bitmap or an exception nothing is cached and no callback runs, so
					// the caller keeps whatever it already showed.
					if (bitmap == null) {
						return;
					}
					final Drawable drawable = new BitmapDrawable(bitmap);
					synchronized (imageCache) {
						imageCache.put(imageUrl, drawable);
					}
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}
}

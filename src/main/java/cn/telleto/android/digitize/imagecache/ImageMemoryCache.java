/*
 * Process-wide map from image URL to decoded Bitmap, shared by every AsyncImageView. Both methods
 * are synchronized because download threads write to it while the UI thread reads.
 */
package cn.telleto.android.digitize.imagecache;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageMemoryCache {

	private static ImageMemoryCache instance = new ImageMemoryCache();

	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static ImageMemoryCache getInstance() {
		return instance;
	}

	/**
	 * Looks up by the view's current imageUrl, so a view whose URL was never loaded gets null.
	 */
	public synchronized Bitmap getBitmap(AsyncImageView view) {
		return bitmaps.get(view.imageUrl);
	}

	public synchronized void put(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}
}

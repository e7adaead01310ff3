/*
 * ImageView that, once attached to a window, downloads and decodes the bitmap at imageUrl on a
 * background thread. It stores the result in ImageMemoryCache and then shows it on the UI thread.
 */
package cn.telleto.android.digitize.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {

	public String imageUrl;
	public int imageWidth;
	public int imageHeight;

	public AsyncImageView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// No request is made without a URL, or when the shared cache already holds a bitmap for
		// this URL.
		if (imageUrl == null || ImageMemoryCache.getInstance().getBitmap(this) != null) {
			return;
		}
		// The URL is captured now, so the thread and the later check both refer to the URL that
		// was actually requested.
		final String url = imageUrl;
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// A body that does not decode yields null, and nothing is cached or shown; any
					// exception likewise ends the load silently.
					if (bitmap == null) {
						return;
					}
					ImageMemoryCache.getInstance().put(url, bitmap);
					post(new Runnable() {
						@Override
						public void run() {
							// imageUrl may have changed while the download ran; the bitmap is then
							// cached but not shown.
							if (url.equals(imageUrl)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}.start();
	}
}

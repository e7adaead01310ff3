/*
 * Turns Weibo request callbacks into messages on ShareEditActivity's handler: 1 for success, 0 for
 * an IO or API error, which are the codes ShareEditHandler reads.
 */
package cn.telleto.android.digitize.activity;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

class WeiboShareListener implements RequestListener {

	private final ShareEditActivity activity;

	WeiboShareListener(ShareEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(String response) {
		activity.handler.sendEmptyMessage(1);
	}

	@Override
	public void onIOException(IOException e) {
		activity.handler.sendEmptyMessage(0);
	}

	@Override
	public void onError(WeiboException e) {
		activity.handler.sendEmptyMessage(0);
	}
}

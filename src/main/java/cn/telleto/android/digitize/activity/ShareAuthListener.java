/*
 * Handles the outcome of the Weibo authorization started from ShareEditActivity. On success it
 * stores the token with its absolute expiry and then sends the pending share at once; an error and
 * a cancel both just show the share-failed toast for 1000 ms.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.ToastHelper;

class ShareAuthListener implements WeiboAuthListener {

	private final ShareEditActivity activity;

	ShareAuthListener(ShareEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		// expires_in comes in seconds from now; the stored expiry is the absolute time in ms.
		long expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
		activity.authConfig.saveWeiboToken(values.getString("access_token"), String.valueOf(expiresTime));
		activity.sendShare();
	}

	@Override
	public void onError(WeiboException e) {
		// An authorization error is handled exactly like a cancel.
		onCancel();
	}

	@Override
	public void onCancel() {
		ToastHelper.getInstance().show(activity, R.string.share_fail, 1000);
	}
}

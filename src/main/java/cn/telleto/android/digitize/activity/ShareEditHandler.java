/*
 * Main-thread receiver for share results: it always hides the loading dialog first. Message 1
 * shows the success toast and closes the screen; any other code shows the failure toast and keeps
 * the screen open, so the user can try again.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.ToastHelper;

class ShareEditHandler extends Handler {

	private final ShareEditActivity activity;

	ShareEditHandler(ShareEditActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideLoading();
		if (msg.what == 1) {
			ToastHelper.getInstance().show(activity, R.string.share_success, 1000);
			activity.finish();
		} else {
			ToastHelper.getInstance().show(activity, R.string.share_fail, 1000);
		}
	}
}

/*
 * Main-looper handler for BindPhoneActivity's code button. Message 2 shows the countdown text from
 * obj and blocks clicks, message 1 restores the resend label and allows clicks, and other codes do
 * nothing.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

class MyHandler extends Handler {

	private final BindPhoneActivity activity;

	MyHandler(BindPhoneActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.codeButton.setText(R.string.register_resend_code);
			activity.codeButton.setClickable(true);
			break;
		case 2:
			activity.codeButton.setText((String) msg.obj);
			activity.codeButton.setClickable(false);
			break;
		}
	}
}

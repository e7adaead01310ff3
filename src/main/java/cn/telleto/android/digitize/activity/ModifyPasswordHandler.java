/*
 * Bound to the main looper so the background countdown can change codeBtn. Message 2 shows the
 * text in obj and disables clicks, message 1 restores the resend label and enables clicks, and any
 * other code is ignored.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

class ModifyPasswordHandler extends Handler {

	private final ModifyPasswordActivity activity;

	ModifyPasswordHandler(ModifyPasswordActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.codeBtn.setText(R.string.register_resend_code);
			activity.codeBtn.setClickable(true);
			break;
		case 2:
			activity.codeBtn.setText((String) msg.obj);
			activity.codeBtn.setClickable(false);
			break;
		}
	}
}

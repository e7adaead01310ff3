/*
 * Runs on a background thread to drive ModifyPasswordActivity's resend-code countdown. It posts
 * each formatted remaining-seconds text as message 2 to the activity's handler and message 1 at
 * the end; ModifyPasswordHandler turns these into button updates.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

class CodeCountdownTask implements Runnable {

	private final ModifyPasswordActivity activity;

	CodeCountdownTask(ModifyPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String format = activity.getString(R.string.register_resend_code_time);
		// Ticks 60 to 0, one a second, until the screen submits or leaves; message 1 restores the button.
		for (int i = 60; i >= 0 && !activity.cancelled; i--) {
			activity.handler.obtainMessage(2, String.format(format, i)).sendToTarget();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		activity.handler.sendEmptyMessage(1);
	}
}

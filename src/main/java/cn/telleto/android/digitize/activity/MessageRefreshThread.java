/*
 * Waits pause milliseconds once, then asks UserMessageActivity on its UI thread to reload its
 * messages, unless that screen is finishing.
 */
package cn.telleto.android.digitize.activity;

class MessageRefreshThread extends Thread {

	/**
	 * Static, so a change applies to every thread started afterwards.
	 */
	static long pause = 30000;

	private final UserMessageActivity activity;

	MessageRefreshThread(UserMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			sleep(pause);
		} catch (InterruptedException e) {
			// An interrupt during the wait cancels the refresh.
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.requestMessages(true);
				}
			}
		});
	}
}

/*
 * Appends one timestamped line per event to a single string in the default SharedPreferences.
 * DigitizeSdkService reads the string with getRecords and later trims what it uploaded with clear.
 */
package cn.telleto.android.digitize.stats;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.StringUtils;

public class AccessLogger {

	private static final String KEY = "access_records";
	private static final AccessLogger instance = new AccessLogger();

	public static AccessLogger getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(DigitizeApplication.getInstance());
	}

	private synchronized void add(String line) {
		// Read, append and commit happen under one lock (getRecords re-enters it). Each line has
		// the form "<yyyy-MM-dd HH:mm:ss>|<text>\n".
		prefs().edit().putString(KEY, getRecords() + StringUtils.currentTime() + "|" + line + "\n").commit();
	}

	public void log(String event) {
		add(event);
	}

	public void record(String params, int action) {
		// For example, record("q=1", 3) stores "<time>|3|q=1".
		add(action + "|" + params);
	}

	public synchronized String getRecords() {
		return prefs().getString(KEY, "");
	}

	public synchronized void clear(String sent) {
		// Drops the first sent.length() characters. Because add only ever appends, lines logged
		// after the snapshot was read stay in place.
		prefs().edit().putString(KEY, getRecords().substring(sent.length())).commit();
	}
}

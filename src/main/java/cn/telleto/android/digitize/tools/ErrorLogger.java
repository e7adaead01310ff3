/*
 * Static wrappers over android.util.Log: plain messages at debug level, exceptions at error level
 * with their stack trace.
 */
package cn.telleto.android.digitize.tools;

import android.util.Log;

public class ErrorLogger {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logException(String tag, Throwable e) {
		Log.e(tag, e.toString(), e);
	}
}

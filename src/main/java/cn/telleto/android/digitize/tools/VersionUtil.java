/*
 * Reads the app's versionCode from the package manager; RequestFactory sends it as the version
 * parameter.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class VersionUtil {

	public static int getVersionCode() {
		Context context = DigitizeApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Any lookup failure is reported as version 0.
			return 0;
		}
	}
}

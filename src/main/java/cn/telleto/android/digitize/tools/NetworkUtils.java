/*
 * Reports whether the device currently has a connected network, using the application context.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) DigitizeApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and the method returns false.
		return info != null && info.isConnected();
	}
}

/*
 * Initializes RequestFactory with the device's ANDROID_ID, read through the provider's context;
 * unlike NavbarActivity, it does not first check getInitParam.
 */
package cn.telleto.android.digitize.contentprovider;

import android.provider.Settings;

import cn.telleto.android.digitize.tools.RequestFactory;

public class SdkInitTask implements Runnable {

	private SearchWordContentProvider provider;

	public SdkInitTask(SearchWordContentProvider provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		RequestFactory.initParams(Settings.Secure.getString(provider.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}

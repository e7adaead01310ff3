// Stand-in for the Weibo SDK: authorizes at once, without a network or a login page.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "weibo-token");
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}

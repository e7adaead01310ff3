// Stand-in for the Weibo SDK's token; expiresIn is the absolute expiry time in milliseconds.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = TextUtils.isEmpty(expiresIn) ? 0 : Long.parseLong(expiresIn);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}

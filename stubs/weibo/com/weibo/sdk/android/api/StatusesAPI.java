// Stand-in for the Weibo SDK's status API: keeps each post in posts ({text, image path or null}).
package com.weibo.sdk.android.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {

	public static final List<String[]> posts = new ArrayList<String[]>();

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		if (file == null || !new File(file).isFile()) {
			listener.onError(new WeiboException("no image"));
		} else {
			post(content, file, listener);
		}
	}

	private void post(String content, String file, RequestListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new WeiboException("invalid token"));
			return;
		}
		posts.add(new String[] {content, file});
		listener.onComplete("{\"id\":" + posts.size() + "}");
	}
}

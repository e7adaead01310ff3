/*
 * Performs one GET per send on a new thread and reads the whole body as UTF-8 JSON holding a
 * "code" field and an optional "data" field. It then normalises data and posts the result to the
 * main looper, where the callback gets either OnHttpResponse or OnHttpError. cancel only drops the
 * callback, so the network work still finishes but nothing is delivered.
 */
package cn.telleto.android.digitize.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.telleto.android.digitize.account.AccountManager;

public class HttpRequest implements Runnable {

	private final int type;
	private final Object[] params;
	/**
	 * volatile so that a cancel on one thread is seen by the delivery step on the main thread.
	 */
	private volatile HttpCallback callback;
	private String url;

	public HttpRequest(int type, HttpCallback cb) {
		this(type, null, cb);
	}

	public HttpRequest(int type, Object[] params, HttpCallback cb) {
		this(type, params, cb, false);
	}

	public HttpRequest(int type, Object[] params, HttpCallback cb, boolean flag) {
		this.type = type;
		this.params = params;
		this.callback = cb;
	}

	/**
	 * The URL is stored before start(), and Thread.start makes that write visible to run(). Each
	 * call starts a fresh thread.
	 */
	public void send(String url) {
		this.url = url;
		new Thread(this).start();
	}

	public void cancel() {
		callback = null;
	}

	@Override
	public void run() {
		HttpResponse response = new HttpResponse();
		// params are echoed back unchanged, so the caller can tell which of its requests this
		// result belongs to.
		response.params = params;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			response.code = json.getString("code");
			// isNull is true both for a missing key and for JSON null, and both become null data.
			Object data = json.isNull("data") ? null : json.get("data");
			if (data instanceof JSONArray) {
				JSONArray array = (JSONArray) data;
				List list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i));
				}
				// For request type 36, the list is also passed to AccountManager.saveLocalMessages
				// before it is delivered.
				if (type == 36) {
					AccountManager.saveLocalMessages(list);
				}
				data = list;
			} else if (data != null && !(data instanceof Boolean)) {
				data = data.toString();
			}
			response.data = data;
		} catch (Exception e) {
			response = null;
		}
		final HttpResponse result = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The field is read once, so a cancel between the null check and the call cannot
				// cause a null dereference.
				HttpCallback cb = callback;
				if (cb == null) {
					return;
				}
				if (result == null) {
					cb.OnHttpError(type);
				} else {
					cb.OnHttpResponse(type, result);
				}
			}
		});
	}
}

/*
 * Wires a WebView to a FreeActiveActivity. JavaScript is enabled, and page script can call the
 * bridge named "dict", whose two methods forward to the activity on its UI thread.
 */
package cn.telleto.android.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.telleto.android.digitize.activity.FreeActiveActivity;

public class DictWebView {

	private final FreeActiveActivity activity;

	private WebView webView;

	public DictWebView(FreeActiveActivity activity) {
		this.activity = activity;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this view instead of opening another app.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new DictJsInterface(), "dict");
	}

	/**
	 * setWebView must have been called first; otherwise webView is null here.
	 */
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public class DictJsInterface {

		@JavascriptInterface
		public void showLoading() {
			// Bridge methods are invoked on a WebView background thread, so UI work is moved to
			// the activity's UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showLoading();
				}
			});
		}

		@JavascriptInterface
		public void handleActivateResult(final int result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.handleActivateResult(result);
				}
			});
		}
	}
}

/*
 * Tests FreeActiveActivity's web payment flow. The activity loads the bundle's url with orderid
 * appended, and the page reports results through the JavaScript interface registered as dict.
 * Results 2 and 7, and 1 while u1 is still unpaid, each end loading with their own failure toast.
 * Once the server marks u1 as paid, the same result 1 leads to RESULT_OK and finishing. It also
 * starts AccountManagerActivity, which shows the signed-in user's name.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.webview.DictWebView;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FreeActiveActivityTest {

	@Test
	public void pageResultActivates() throws Exception {
		AppServer server = TestSupport.startServer();
		TestSupport.signIn(server, "13800138000", "abc123");
		Bundle b = new Bundle();
		b.putString("url", "http://127.0.0.1:" + server.port() + "/pay");
		b.putString("orderid", "o42");
		FreeActiveActivity a = Robolectric.buildActivity(FreeActiveActivity.class,
				new Intent().putExtra("bundle", b)).setup().get();
		assertTrue(shadowOf(a.mWebView).getLastLoadedUrl().endsWith("/pay?orderid=o42"));
		DictWebView.DictJsInterface js = (DictWebView.DictJsInterface) shadowOf(a.mWebView).getJavascriptInterface("dict");
		int[] results = {2, 7, 1};
		int[] toasts = {R.string.request_freeactivate_fail, R.string.request_overtime, R.string.net_requesting_error};
		for (int i = 0; i < 3; i++) {
			// showLoading before each result sets isLoading, so waiting for it to clear marks the
			// end of the result handling.
			js.showLoading();
			js.handleActivateResult(results[i]);
			TestSupport.waitFor(() -> !a.isLoading());
			// The toast pairs with the result at the same index: 2 gives
			// request_freeactivate_fail, 7 gives request_overtime, and 1 gives
			// net_requesting_error.
			assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(a.isFinishing());
		server.markPaid("u1");
		js.showLoading();
		// The same 1 that failed before now succeeds, so the outcome depends on the server's paid
		// state. The activity is still loading straight after the call, which shows the check is a
		// request.
		js.handleActivateResult(1);
		assertTrue(a.isLoading());
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AccountManagerActivity.class.getName(), next.getComponent().getClassName());
		// The intent the activity started is used to build the next screen, which must show the
		// registered user's name.
		Activity m = Robolectric.buildActivity(AccountManagerActivity.class, next).setup().get();
		assertEquals("小明", ((TextView) m.findViewById(R.id.account_user_name)).getText().toString());
		server.stop();
	}
}

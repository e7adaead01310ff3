/*
 * Tests BindPhoneActivity in the two modes chosen by the type extra: bind attaches PHONE to user
 * u1 and release detaches it, each confirmed with a code read back from the server inbox. A third
 * test walks the refusals in order: empty phone, wrong code, a request the server does not know,
 * and no active network. setUp gives each test a fresh server and tearDown stops it. start must
 * run before any helper, since they all use the field a.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

	static final String PHONE = "13800138000";
	AppServer server;
	BindPhoneActivity a;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void start(String type, String phone) {
		// signIn runs before the activity is built, so the activity is created already signed in.
		// A null phone in bind mode stores no phone.
		TestSupport.signIn(server, phone, "abc123");
		a = Robolectric.buildActivity(BindPhoneActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	TextView requestCode() throws Exception {
		TextView btn = a.findViewById(R.id.code_btn);
		btn.performClick();
		// The button stops being clickable once the code request has gone through and the
		// countdown has started.
		TestSupport.waitFor(() -> !btn.isClickable());
		return btn;
	}

	void submitCode(String message) throws Exception {
		// lastCode always reads PHONE's inbox, so both modes must send the code to PHONE.
		type(R.id.code_et, TestSupport.lastCode(server, PHONE));
		a.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		// Both the result code and the toast are checked after finishing, e.g. 绑定成功 for bind and
		// 解绑成功 for release.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindsPhoneWithCodeFromInbox() throws Exception {
		start("bind", null);
		type(R.id.phone_num_et, PHONE);
		TextView btn = requestCode();
		// Straight after the request, the button shows the resend text formatted with 60, the
		// first countdown value.
		assertEquals(String.format(a.getString(R.string.register_resend_code_time), 60), btn.getText().toString());
		submitCode("绑定成功");
		assertEquals(PHONE, server.user("u1").phone);
	}

	@Test
	public void releasesPhoneWithCodeFromInbox() throws Exception {
		start("release", PHONE);
		// No phone is typed here; the code still reaches PHONE, the number that signIn registered
		// for the user.
		requestCode();
		submitCode("解绑成功");
		assertNull(server.user("u1").phone);
	}

	@Test
	public void refusesEmptyPhoneWrongCodeFailedRequestAndNoNetwork() throws Exception {
		start("bind", null);
		// With the phone field empty, the click is refused without any wait, showing the
		// input-phone toast.
		a.findViewById(R.id.code_btn).performClick();
		assertEquals(a.getString(R.string.register_input_phonenumber), ShadowToast.getTextOfLatestToast());
		type(R.id.phone_num_et, PHONE);
		// No code has been requested yet, so 000000 cannot match. The server answers 验证码错误 and
		// nothing is bound.
		type(R.id.code_et, "000000");
		a.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(server.user("u1").phone);
		// A server_url ending in /x/ makes the server answer 未知请求. The button stays clickable
		// because a refused request starts no countdown.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("server_url", "http://127.0.0.1:" + server.port() + "/x/").commit();
		a.findViewById(R.id.code_btn).performClick();
		TestSupport.waitFor(() -> "未知请求".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.code_btn).isClickable());
		// Clearing the active network makes the click fail at once with the no-network toast. The
		// final check proves that none of the attempts put a code in the inbox.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.code_btn).performClick();
		assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertTrue(server.inbox(PHONE).isEmpty());
	}
}

/*
 * Tests ModifyPasswordActivity's two ways to change u1's password, chosen by the phone_num extra.
 * With a phone, a code from the inbox authorises the change. With an empty phone, the current
 * password does, and a wrong one is refused with the password left as abc123. A third test shows
 * that a refused code request leaves the code button clickable. setUp signs in with abc123, and
 * start must be called with the wanted phone before any helper uses a.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	static final String P = "13800138000";
	AppServer server;
	ModifyPasswordActivity a;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.signIn(server, P, "abc123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void start(String phone) {
		// The auth and uid extras carry the token t1 and id u1 that signIn registered.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class)
				.putExtra("auth", "t1").putExtra("uid", "u1").putExtra("phone_num", phone);
		a = Robolectric.buildActivity(ModifyPasswordActivity.class, i).setup().get();
	}

	void type(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Puts the same value in both new-password fields, so a submit only exercises the code or
	 * current-password check.
	 */
	void submit(String pwd) {
		type(R.id.new_password_et, pwd);
		type(R.id.confirm_password_et, pwd);
		a.findViewById(R.id.submit).performClick();
	}

	@Test
	public void codeChangesPassword() throws Exception {
		start(P);
		a.findViewById(R.id.code_btn).performClick();
		TestSupport.waitFor(() -> !a.codeBtn.isClickable());
		type(R.id.code_et, TestSupport.lastCode(server, P));
		submit("new123");
		// a::isFinishing fits Callable<Boolean> because its boolean result is autoboxed.
		TestSupport.waitFor(a::isFinishing);
		assertEquals("new123", server.user("u1").password);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedCodeRequestStartsNoCountdown() throws Exception {
		// The /x/ base is written before start, so even the first code request goes to the unknown
		// path and gets 未知请求.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", "http://127.0.0.1:" + server.port() + "/x/").commit();
		start(P);
		a.findViewById(R.id.code_btn).performClick();
		TestSupport.waitFor(() -> "未知请求".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.codeBtn.isClickable());
	}

	@Test
	public void currentPasswordChangesIt() throws Exception {
		start("");
		type(R.id.current_password_et, "wrong1");
		submit("new123");
		// Waits for any toast to appear, then requires it to be 当前密码错误.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("abc123", server.user("u1").password);
		// Only the current password is retyped; both new-password fields still hold new123 from
		// submit.
		type(R.id.current_password_et, "abc123");
		a.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("new123", server.user("u1").password);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}
}

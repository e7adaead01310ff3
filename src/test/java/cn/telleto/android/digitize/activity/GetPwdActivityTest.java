/*
 * Tests GetPwdActivity's two recovery routes and its resend countdown. The email route checks the
 * address, then shows a dialog quoting it and leaves one mail in the inbox. The phone route
 * requests a code and confirms it to reveal the new-password view. It then rejects mismatched
 * passwords and finally stores the new password on the server. resendButtonComesBack drives the
 * main looper by hand and interrupts the countdown thread's sleeps, so the ticks pass quickly.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GetPwdActivityTest {

	static final String P = "13800138000";
	AppServer server;
	GetPwdActivity a;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		TestSupport.signIn(server, P, "abc123");
		a = Robolectric.setupActivity(GetPwdActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void type(int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	TextView dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null until a dialog has been shown, so waiting for non-null means a dialog
		// appeared. Only the latest dialog is read.
		return d == null ? null : (TextView) d.findViewById(R.id.dialog_content_text);
	}

	@Test
	public void emailSendsMail() throws Exception {
		click(R.id.emailTab);
		type(R.id.emailNumET, "x@b");
		click(R.id.comfirmBtn);
		assertEquals(a.getString(R.string.register_input_email_error), ShadowToast.getTextOfLatestToast());
		type(R.id.emailNumET, "x@b.cn");
		click(R.id.comfirmBtn);
		TestSupport.waitFor(() -> dialogText() != null);
		// The dialog names the address inside double quotes.
		assertTrue(dialogText().getText().toString().contains("\"x@b.cn\""));
		assertEquals(1, server.inbox("x@b.cn").size());
	}

	@Test
	public void phoneCodeResetsPassword() throws Exception {
		type(R.id.phoneNumET, P);
		click(R.id.codeBtn);
		String tick = String.format(a.getString(R.string.register_resend_code_time), 60);
		// The first tick text, formatted with 60, shows the countdown has begun. The inbox is
		// awaited separately because the code may arrive later.
		TestSupport.waitFor(() -> text(R.id.codeBtn).equals(tick));
		assertFalse(a.codeBtn.isClickable());
		TestSupport.waitFor(() -> !server.inbox(P).isEmpty());
		type(R.id.codeET, TestSupport.lastCode(server, P));
		click(R.id.comfirmBtn);
		// A correct code swaps the views: comfirmView becomes visible and contentView gone.
		TestSupport.waitFor(() -> a.findViewById(R.id.comfirmView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.contentView).getVisibility());
		type(R.id.comfirmPwdET, "new123");
		type(R.id.comfirmPwd2ET, "new124");
		// new124 differs from new123, so this click is refused locally with the mismatch toast.
		click(R.id.comfirmPwdBtn);
		assertEquals(a.getString(R.string.getpwd_comfirmpwd_error), ShadowToast.getTextOfLatestToast());
		type(R.id.comfirmPwd2ET, "new123");
		click(R.id.comfirmPwdBtn);
		TestSupport.waitFor(() -> dialogText() != null);
		assertEquals("new123", server.user("u1").password);
		assertEquals("密码重置成功，请使用新密码登录", dialogText().getText().toString());
	}

	@Test
	public void resendButtonComesBack() throws Exception {
		type(R.id.phoneNumET, P);
		click(R.id.codeBtn);
		// The first wait only runs main tasks until the countdown has made the button unclickable.
		// The second interrupts the countdown's sleeps until the resend text is back and
		// clickable.
		runUntil(false, () -> !a.codeBtn.isClickable());
		runUntil(true, this::resendShown);
		click(R.id.codeBtn);
		runUntil(false, () -> !a.codeBtn.isClickable());
		click(R.id.comfirmBtn);
		// Confirming during the second countdown must end it. This wait does not hurry, and 3000
		// rounds of at least 5 ms give about 15 s, far short of 60 one-second ticks. So only an
		// ended countdown with no thread left passes.
		runUntil(false, () -> resendShown() && countdown() == null);
	}

	Thread countdown() {
		// Scans every live thread's stack for a frame whose text contains GetPwdActivity$, an
		// inner or anonymous class of the activity. The first match is returned and null when
		// there is none; any such thread would be taken for the countdown.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains("GetPwdActivity$")) {
				return t;
			}
		}
		return null;
	}

	boolean resendShown() {
		return text(R.id.codeBtn).equals(a.getString(R.string.register_resend_code)) && a.codeBtn.isClickable();
	}

	// Runs main-looper tasks one at a time; hurry interrupts the countdown's one-second sleeps.
	void runUntil(boolean hurry, Callable<Boolean> c) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// A queued main task is run and the loop goes straight to the next check. Only an idle
		// looper leads to an optional interrupt and a 5 ms sleep, giving background threads time
		// to post.
		for (int i = 0; i < 3000 && !c.call(); i++) {
			if (!main.isIdle()) {
				main.runOneTask();
				continue;
			}
			Thread t = countdown();
			if (hurry && t != null) {
				t.interrupt();
			}
			Thread.sleep(5);
		}
		// Checks once more after the loop, so running out of rounds fails the test.
		assertTrue(c.call());
	}
}

/*
 * Tests UserMessageActivity's message thread. Messages stored locally in preferences show first
 * and are replaced by the server's thread once it loads. The refresh thread then picks up later
 * replies, and sending appends the typed text both in the list and on the server.
 * MessageRefreshThread.pause is a static shared by every activity instance, so it is set before
 * each activity is built.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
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
public class UserMessageActivityTest {

	/**
	 * Joins each item's content with a trailing semicolon: items 您好 and 再问 give 您好;再问;, and an
	 * empty list gives an empty string.
	 */
	static String texts(UserMessageActivity a) {
		ListAdapter l = ((ListView) a.findViewById(R.id.msgListView)).getAdapter();
		String s = "";
		for (int i = 0; i < l.getCount(); i++) {
			s += ((JSONObject) l.getItem(i)).optString("content") + ";";
		}
		return s;
	}

	@Test
	public void threadShowsLoadsRefreshesAndSends() throws Exception {
		AppServer server = TestSupport.startServer();
		TestSupport.signIn(server, "13800138000", "abc123");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("local_messages", "[{\"content\":\"旧\",\"mine\":true}]").commit();
		server.reply("u1", "您好");
		MessageRefreshThread.pause = 100;
		// Only create runs, so the next assert sees the local message before the server load
		// arrives.
		UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).create().get();
		assertEquals("旧;", texts(a));
		// The server's thread replaces the local list rather than adding to it, so 旧 is gone.
		TestSupport.waitFor(() -> texts(a).equals("您好;"));
		server.reply("u1", "再问");
		TestSupport.waitFor(() -> texts(a).equals("您好;再问;"));
		a.finish();
		MessageRefreshThread.pause = 30000;
		UserMessageActivity b = Robolectric.setupActivity(UserMessageActivity.class);
		EditText input = b.findViewById(R.id.msgInputET);
		// Input of spaces only counts as empty and gets the empty tip.
		input.setText("  ");
		b.findViewById(R.id.msgSubmitBtn).performClick();
		assertEquals(b.getString(R.string.msg_send_empty_tip), ShadowToast.getTextOfLatestToast());
		input.setText("谢谢");
		b.findViewById(R.id.msgSubmitBtn).performClick();
		TestSupport.waitFor(() -> b.getString(R.string.msg_send_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您好;再问;谢谢;", texts(b));
		// After a successful send, the input is cleared and the message is third in the server's
		// thread, marked mine.
		assertEquals("", input.getText().toString());
		assertTrue(server.thread("u1").get(2).contains("\"谢谢\",\"mine\":true"));
		b.finish();
		server.stop();
	}
}

/*
 * Tests FeedbackActivity against the server. Filled content and contact reach the server as one
 * entry, and the activity finishes with a success toast. Empty content is refused locally and
 * nothing is sent. setUp starts the server before building the activity, so the activity posts to
 * it.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Arrays;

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
public class FeedbackActivityTest {

	AppServer server;
	FeedbackActivity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		activity = Robolectric.setupActivity(FeedbackActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		((EditText) activity.findViewById(R.id.feedback_edittext_feedback)).setText("查不到词");
		((EditText) activity.findViewById(R.id.feedback_edittext_contact)).setText("a@b.cn");
		activity.findViewById(R.id.feedback_submit).performClick();
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(Arrays.asList("查不到词\na@b.cn"), server.feedback());
		assertEquals(activity.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyContentIsRefused() {
		// Both fields are left untouched. The refusal toast is checked without a wait, so no
		// request is involved.
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals(activity.getString(R.string.feedback_content_isnull), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(server.feedback().isEmpty());
	}
}

/*
 * Tests ShareEditActivity in two rounds. The first shows the intent's text with tipTV at 3, then
 * shares; this stores the token weibo-token, posts the text without an image and finishes with a
 * success toast. The second round adds an image URL served from a temporary folder. It refuses
 * empty and over-long text, then posts the text with a local copy of the image, keeping the saved
 * expiry. StatusesAPI.posts holds each post as text and image path.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weibo.sdk.android.api.StatusesAPI;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.AuthConfig;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ShareEditActivityTest {

	ShareEditActivity a;

	void share(String text) {
		((EditText) a.findViewById(R.id.shareET)).setText(text);
		a.findViewById(R.id.right_text_btn).performClick();
	}

	void assertToast(int id) {
		assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void authorizesThenSharesTextAndImage() throws Exception {
		AppServer server = TestSupport.startServer();
		Intent intent = new Intent().putExtra("shareContent", "好词典").putExtra("shareUrl", "http://127.0.0.1/w");
		a = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
		assertEquals("好词典", ((EditText) a.findViewById(R.id.shareET)).getText().toString());
		assertEquals("3", ((TextView) a.findViewById(R.id.tipTV)).getText().toString());
		// This text is built to make tipTV read exactly 140. The same text plus one a, used in the
		// second round, is refused with share_count.
		String text = "好词典 " + "a".repeat(273);
		share(text);
		assertEquals("140", ((TextView) a.findViewById(R.id.tipTV)).getText().toString());
		assertEquals("weibo-token", AuthConfig.getInstance().getWeiboToken());
		TestSupport.waitFor(() -> a.isFinishing());
		assertToast(R.string.share_success);
		String[] post = StatusesAPI.posts.get(StatusesAPI.posts.size() - 1);
		// The first post carries the URL-encoded text and a null image path.
		assertEquals(URLEncoder.encode(text, "UTF-8"), post[0]);
		assertNull(post[1]);

		// The expiry saved by the first round must still be the same after the second.
		String expiry = AuthConfig.getInstance().getWeiboExpiresIn();
		File dir = Files.createTempDirectory("files").toFile();
		Files.write(new File(dir, "pic.png").toPath(), new byte[] {1, 2, 3});
		server.setFilesDir(dir);
		// putExtra changes intent in place, so the second activity also gets shareContent and
		// shareUrl.
		a = Robolectric.buildActivity(ShareEditActivity.class, intent.putExtra("shareImageUrl",
				"http://127.0.0.1:" + server.port() + "/files/pic.png")).setup().get();
		share("");
		assertToast(R.string.share_content_empty);
		share(text + "a");
		assertToast(R.string.share_count);
		assertFalse(a.isFinishing());
		share("图");
		TestSupport.waitFor(() -> a.isFinishing());
		assertToast(R.string.share_success);
		post = StatusesAPI.posts.get(StatusesAPI.posts.size() - 1);
		// %E5%9B%BE is 图 URL-encoded in UTF-8.
		assertEquals("%E5%9B%BE", post[0]);
		// The posted image path is a local file whose bytes match the served pic.png.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(post[1]).toPath()));
		assertEquals(expiry, AuthConfig.getInstance().getWeiboExpiresIn());
		server.stop();
	}
}

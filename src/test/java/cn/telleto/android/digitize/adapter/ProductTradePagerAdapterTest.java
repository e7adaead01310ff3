/*
 * Tests how ProductTradePagerAdapter turns each item into a picture. A bare name of a bundled
 * drawable shows that drawable, and an unknown name or a URL the server lacks shows
 * trade_viewpager_default. A URL whose last part names a bundled drawable, with or without .png,
 * shows the drawable. A served PNG is fetched into ImageMemoryCache, and a later page with the
 * same URL reuses it.
 */
package cn.telleto.android.digitize.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageMemoryCache;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ProductTradePagerAdapterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagesShowServedBundledAndDefaultImages() throws Exception {
		AppServer server = TestSupport.startServer();
		File dir = tmp.newFolder();
		FileOutputStream out = new FileOutputStream(new File(dir, "x.png"));
		// A 7 by 5 bitmap gives a width to recognise after the download.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		server.setFilesDir(dir);
		String base = "http://127.0.0.1:" + server.port() + "/files/";
		Activity activity = Robolectric.setupActivity(Activity.class);
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		ProductTradePagerAdapter adapter = new ProductTradePagerAdapter(activity);
		adapter.setItems(Arrays.asList("guide_1", "nothing", base + "guide_2.png", base + "none.png", base + "x.png", base + "x.png", base + "guide_1"));
		pager.setAdapter(adapter);
		// Items 0 to 3 are checked straight after instantiateItem: guide_1 by name, nothing to the
		// default, guide_2.png to bundled guide_2, none.png to the default.
		int[] shown = {R.drawable.guide_1, R.drawable.trade_viewpager_default, R.drawable.guide_2, R.drawable.trade_viewpager_default};
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], shadowOf(((AsyncImageView) adapter.instantiateItem(pager, i)).getDrawable()).getCreatedFromResId());
		}
		final AsyncImageView first = (AsyncImageView) adapter.instantiateItem(pager, 4);
		// Waits until the view shows the very Bitmap object that the cache holds for it, meaning
		// the download finished and was cached.
		TestSupport.waitFor(() -> ((BitmapDrawable) first.getDrawable()).getBitmap() == ImageMemoryCache.getInstance().getBitmap(first));
		Bitmap bm = ImageMemoryCache.getInstance().getBitmap(first);
		assertEquals(7, bm.getWidth());
		// The second x.png page must show the same cached Bitmap object, hence assertSame.
		assertSame(bm, ((BitmapDrawable) ((AsyncImageView) adapter.instantiateItem(pager, 5)).getDrawable()).getBitmap());
		// Item 6, the base URL plus guide_1 with no extension, still shows the bundled guide_1.
		assertEquals(R.drawable.guide_1, shadowOf(((AsyncImageView) adapter.instantiateItem(pager, 6)).getDrawable()).getCreatedFromResId());
		server.stop();
	}
}

/*
 * Tests StartActivity's guide pager. Its three pages show guide_1 to guide_3, and only the last
 * has a visible entry view. Clicking that entry records 1 as the saved version in AuthConfig and
 * finishes the activity.
 */
package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.AuthConfig;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void lastGuidePageEntersAndSavesVersion() {
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
		PagerAdapter adapter = pager.getAdapter();
		assertEquals(3, adapter.getCount());
		int[] art = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
		View entry = null;
		for (int i = 0; i < 3; i++) {
			// instantiateItem is called directly so every page is built. After the loop, entry
			// holds the third page's entry view.
			View page = (View) adapter.instantiateItem(pager, i);
			assertEquals(art[i], shadowOf(((ImageView) page.findViewById(R.id.imageId)).getDrawable()).getCreatedFromResId());
			entry = page.findViewById(R.id.entryMainView);
			// Pages 0 and 1 hide the entry view with GONE; page 2 shows it.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, entry.getVisibility());
		}
		entry.performClick();
		assertEquals(1, AuthConfig.getInstance().getSavedVersion());
		assertTrue(activity.isFinishing());
	}
}

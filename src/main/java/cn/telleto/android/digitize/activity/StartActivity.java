/*
 * First-run guide: three guide images are shown as ViewPager pages, in the order they are added,
 * through UserGuidanceAdapter. Enabling the entry is what gives the guide a way out;
 * EntryClickListener saves the version and finishes this screen.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.telleto.android.digitize.adapter.UserGuidanceAdapter;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		List items = new ArrayList();
		items.add(getResources().getDrawable(R.drawable.guide_1));
		items.add(getResources().getDrawable(R.drawable.guide_2));
		items.add(getResources().getDrawable(R.drawable.guide_3));
		UserGuidanceAdapter adapter = new UserGuidanceAdapter(items, this);
		adapter.setEntryEnabled(true);
		((ViewPager) findViewById(R.id.guide_pager)).setAdapter(adapter);
	}
}

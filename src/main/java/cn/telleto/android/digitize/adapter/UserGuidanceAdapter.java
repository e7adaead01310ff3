/*
 * Fills a guide ViewPager with inflated pages whose background is the Drawable at the same list
 * position. Only the last page, and only while entryEnabled is true, shows the entry image with a
 * click listener; every other page hides it. Pages are added to the pager at index 0 and matched
 * back by identity in isViewFromObject.
 */
package cn.telleto.android.digitize.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.StringUtils;

import java.util.List;

/**
 * 引导页适配器
 */
public class UserGuidanceAdapter extends PagerAdapter {

	
	private List items = null;
	Activity activity;
	
	/**
	 * Read only in instantiateItem, so it must be set before the last page is created, or that
	 * page must be recreated for the change to show.
	 */
	private boolean entryEnabled = false;

	public UserGuidanceAdapter(List items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}

	public void setEntryEnabled(boolean entryEnabled) {
		this.entryEnabled = entryEnabled;
	}
	
	@Override
	public int getCount() {
		// When isEmptyList reports the list empty, zero pages are returned instead of calling
		// size().
		return !StringUtils.isEmptyList(items) ? items.size() : 0;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		LayoutInflater inflater = activity.getLayoutInflater();
		 
		View layout = inflater.inflate(R.layout.page, null);
		ImageView backgroundView = (ImageView) layout.findViewById(R.id.imageId);
		ImageView entryMainView = (ImageView) layout.findViewById(R.id.entryMainView);
			
		// List elements must be Drawables, since any other type fails this cast.
		backgroundView.setImageDrawable((Drawable) items.get(position));
		
		if(entryEnabled && (position == getCount() - 1)){
			WindowManager wm = activity.getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			
			// Bottom padding is a fifth of the screen height: a 1920 px tall display gives 384 px,
			// lifting the entry image off the bottom edge.
			entryMainView.setPadding(0, 0, 0, dm.heightPixels/5);
			entryMainView.setVisibility(View.VISIBLE);
			
			entryMainView.setOnClickListener(new EntryClickListener(UserGuidanceAdapter.this));
		}else{
			entryMainView.setVisibility(View.GONE);
		}
		
		((ViewPager)view).addView(layout,0);
		
		return layout;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager)view).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}

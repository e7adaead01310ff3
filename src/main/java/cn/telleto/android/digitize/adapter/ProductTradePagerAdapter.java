/*
 * Builds one image page per string key for a ViewPager, where a key is either an http URL or a
 * drawable resource name. URL keys are looked up in the shared memory cache, then in a bundled
 * resource named after the URL's file, and finally fall back to a default drawable.
 * getItemPosition returns POSITION_NONE, so each notifyDataSetChanged from setItems makes the
 * pager destroy and rebuild all pages.
 */
package cn.telleto.android.digitize.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageMemoryCache;
import cn.telleto.android.digitize.tools.ResourceLookup;
import cn.telleto.android.digitize.tools.StringUtils;

import java.util.List;

public class ProductTradePagerAdapter extends PagerAdapter {

	List items = null;
	
	Activity activity = null;
	
	public ProductTradePagerAdapter(Activity activity){
		this.activity = activity;
	}
	
	public void setItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
 
	@Override
	public int getCount() {
		// items must be set before the pager asks for a count, because a null list throws here.
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String imageKey = (String) items.get(position);
		AsyncImageView asyncImageView = new AsyncImageView(activity);

		if (!StringUtils.isEmpty(imageKey) && imageKey.startsWith("http://") && imageKey.contains(".")) {
			asyncImageView.imageUrl = imageKey;
			asyncImageView.imageWidth = -1;
			asyncImageView.imageHeight = -1;

			Bitmap bm = ImageMemoryCache.getInstance().getBitmap(asyncImageView);
			if (bm != null) {
				asyncImageView.setImageBitmap(bm);
			} else {
				// fall back to a bundled resource named like the file in the URL
				String photoName = imageKey.substring(imageKey.lastIndexOf("/") + 1);
				// A key ending in /img/photo.png yields photo, and a file name without a dot is
				// used unchanged.
				photoName = photoName.contains(".") ? photoName.substring(0, photoName.lastIndexOf(".")) : photoName;
				int id = ResourceLookup.getResourceId(DigitizeApplication.getInstance().getApplicationContext(),photoName);

				if (id != 0) {
					asyncImageView.setImageResource(id);
				} else {
					// An id of 0 means no resource matched, so the default drawable is shown.
					asyncImageView.setImageResource(R.drawable.trade_viewpager_default);
				}
			}

		} else {
			int id = ResourceLookup.getResourceId(DigitizeApplication.getInstance().getApplicationContext(),imageKey);
			if (id != 0) {
				asyncImageView.setImageResource(id);
			} else {
				asyncImageView.setImageResource(R.drawable.trade_viewpager_default);
			}
		}
		
		container.addView(asyncImageView, 0);
		return asyncImageView;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object){ 
		container.removeView((View)object);
    }
	
	@Override
    public int getItemPosition(Object object){ 
        return POSITION_NONE;
    } 


}

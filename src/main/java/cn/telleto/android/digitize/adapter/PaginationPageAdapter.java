/*
 * Pages a ViewPager through a caller-supplied list whose elements are the page Views themselves.
 * instantiateItem adds the list element to the pager and returns it, so isViewFromObject can match
 * by identity, and destroyItem removes it again. setItems replaces the list and notifies the
 * pager, while the word field is only stored for callers.
 */
package cn.telleto.android.digitize.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.telleto.android.digitize.dictionary.Word;

import java.util.List;

public class PaginationPageAdapter extends PagerAdapter {

	private List items;
	
	private Word word;

	@Override
	public void destroyItem(View view, int position, Object object) {
		if (items != null) {
			// Positions at or beyond the current list size are skipped here, and instantiateItem
			// returns null for them.
			if (position < items.size()) {
				((ViewPager) view).removeView((View) object);
			}
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		Object result = null;
		if (items != null) {
			if (position < items.size()) {
				((ViewPager) view).addView((View) items.get(position));
				result = items.get(position);
			}
		}
		return result;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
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

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public Word getWord() {
		return word;
	}

	public void setWord(Word word) {
		this.word = word;
	}

}

/*
 * Looks up the text passed in "extra_search_text" and shows the word as a single ViewPager page.
 * The text is first tried as a uwid and then as a dictionary key. If both fail, the adapter gets a
 * null word and an empty page list.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.adapter.PaginationPageAdapter;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.dictionary.Word;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

import java.util.ArrayList;
import java.util.List;

public class WordDetailActivity extends NavbarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_detail);
		setNavTitle(R.string.word_detail_title);
		setOnTitleClickListener(this);

		String text = getIntent().getStringExtra("extra_search_text");
		LocalDictSearch search = LocalDictSearch.getInstance();
		// The reload runs on the main thread and reconverts the dictionary when a newer .dgz
		// exists, so a conversion delays the screen.
		search.reloadLocalDict();
		Word word = search.searchByUwid(text);
		if (word == null) {
			word = search.searchByKey(text);
		}

		List items = new ArrayList();
		if (word != null) {
			View page = getLayoutInflater().inflate(R.layout.word_page, null);
			((TextView) page.findViewById(R.id.word_key)).setText(word.getKey());
			((TextView) page.findViewById(R.id.word_define)).setText(Html.fromHtml(word.getDefine()));
			// The definition is stored as HTML and shown through Html.fromHtml.
			items.add(page);
		}
		PaginationPageAdapter adapter = new PaginationPageAdapter();
		// The word is handed over even when it is null.
		adapter.setWord(word);
		adapter.setItems(items);
		((ViewPager) findViewById(R.id.word_pager)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

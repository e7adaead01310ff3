/*
 * Immutable dictionary entry holding an id, key, definition and scode; convertToMemoItem copies
 * the first three of these into a fresh MemoItem.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.memo.MemoItem;

public class Word {

	private String uwid;
	private String key;
	private String define;
	private String scode;

	public Word(String uwid, String key, String define, String scode) {
		this.uwid = uwid;
		this.key = key;
		this.define = define;
		this.scode = scode;
	}

	public String getUwid() {
		return uwid;
	}

	public String getKey() {
		return key;
	}

	public String getDefine() {
		return define;
	}

	public String getScode() {
		return scode;
	}

	/**
	 * scode is not carried over, so the new item keeps 0 for familiar, stat and categoryID, and
	 * null for its times and auth.
	 */
	public MemoItem convertToMemoItem() {
		MemoItem item = new MemoItem();
		item.setUwid(uwid);
		item.setKey(key);
		item.setDefine(define);
		return item;
	}
}

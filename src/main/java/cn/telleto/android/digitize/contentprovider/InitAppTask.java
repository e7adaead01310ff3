/*
 * Background job that opens the shared local dictionary, converting it first if needed, so later
 * searches find it ready.
 */
package cn.telleto.android.digitize.contentprovider;

import cn.telleto.android.digitize.dictionary.LocalDictSearch;

public class InitAppTask implements Runnable {

	public InitAppTask(SearchWordContentProvider provider) {
	}

	@Override
	public void run() {
		LocalDictSearch.getInstance().reloadLocalDict();
	}
}

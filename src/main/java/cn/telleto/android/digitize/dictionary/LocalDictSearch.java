/*
 * Process-wide singleton that keeps the local dictionary open and decodes its values into Word
 * objects. reloadLocalDict reconverts the file when its compressed source is newer and reopens it
 * only after a conversion or when nothing is open yet. Lookups read the volatile dict field once
 * into a local variable, so a reload running at the same time cannot swap it in the middle of a
 * search.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.dcalc.LocalDict;
import cn.telleto.android.digitize.tools.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

// Storage "digitize.dict" (cdb made from "digitize.dict.dgz"): key -> "uwid|scode|define", "#" + uwid -> key
public class LocalDictSearch {

	private static final LocalDictSearch instance = new LocalDictSearch();

	private volatile LocalDict dict;

	public static LocalDictSearch getInstance() {
		return instance;
	}

	public synchronized void reloadLocalDict() {
		String path = FileUtil.getStoragePath() + "digitize.dict";
		File src = new File(path + ".dgz");
		File dest = new File(path);
		// True only if the source exists, the destination is missing or older, and the conversion
		// succeeded; a failed conversion leaves the old file in use.
		boolean converted = src.exists() && (!dest.exists() || src.lastModified() > dest.lastModified())
				&& LocalDict.cryptDict2CDB(src.getPath(), path);
		if (dict == null || converted) {
			LocalDict d = new LocalDict(0);
			// A failed open leaves dict null, so the next get tries again.
			dict = d.initDict(path, true) ? d : null;
		}
	}

	public Word searchByKey(String key) {
		String value = get(key);
		if (value == null) {
			return null;
		}
		// The limit of 3 lets the definition itself contain '|': "u1|s|a|b" gives uwid "u1", scode
		// "s" and define "a|b".
		String[] f = value.split("\\|", 3);
		return f.length < 3 ? null : new Word(f[0], key, f[2], f[1]);
	}

	public Word searchByUwid(String uwid) {
		String key = get("#" + uwid);
		// Needs two lookups: "#" + uwid gives the key, and the key gives the entry.
		return key == null ? null : searchByKey(key);
	}

	private String get(String key) {
		if (dict == null) {
			reloadLocalDict();
		}
		LocalDict d = dict;
		byte[] value = d == null || key == null ? null : d.searchByKey(key);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}
}

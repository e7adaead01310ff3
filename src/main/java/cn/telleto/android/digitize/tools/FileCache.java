/*
 * Enforces trial limits in the default SharedPreferences: a count of added memos, and the set of
 * distinct sound files played by non-VIP users. Both caps are 10.
 */
package cn.telleto.android.digitize.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.telleto.android.digitize.app.DigitizeApplication;

import java.util.HashSet;
import java.util.Set;

public class FileCache {

	public static final int MEMO_LIMIT = 10;
	public static final int SOUND_LIMIT = 10;

	private static final String KEY_MEMO_COUNT = "trial_memo_count";
	private static final String KEY_SOUND_FILES = "trial_sound_files";

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(DigitizeApplication.getInstance());
	}

	public static boolean isMemoLimitReached() {
		// True once the stored count reaches 10, for example after the tenth increaseMemoCount; a
		// missing value counts as 0.
		return prefs().getInt(KEY_MEMO_COUNT, 0) >= MEMO_LIMIT;
	}

	public static synchronized void increaseMemoCount() {
		SharedPreferences sp = prefs();
		// synchronized so that two in-process increments cannot read the same old value and lose
		// one update.
		sp.edit().putInt(KEY_MEMO_COUNT, sp.getInt(KEY_MEMO_COUNT, 0) + 1).commit();
	}

	public static boolean hasSoundPermission(boolean isVip, String fileName) {
		Set<String> played = prefs().getStringSet(KEY_SOUND_FILES, new HashSet<String>());
		// VIP users always pass. Replaying a file already in the set is always allowed, and a new
		// file is allowed only while fewer than 10 names are stored. With 10 stored, an eleventh
		// new name is refused, but any of the 10 stored names still plays.
		return isVip || played.contains(fileName) || played.size() < SOUND_LIMIT;
	}

	public static synchronized void recordSoundPlayed(boolean isVip, String fileName) {
		if (!isVip) {
			SharedPreferences sp = prefs();
			// The copy matters because Android forbids modifying the set returned by getStringSet.
			// Adding a name that is already present leaves the size unchanged.
			Set<String> played = new HashSet<String>(sp.getStringSet(KEY_SOUND_FILES, new HashSet<String>()));
			played.add(fileName);
			sp.edit().putStringSet(KEY_SOUND_FILES, played).commit();
		}
	}
}

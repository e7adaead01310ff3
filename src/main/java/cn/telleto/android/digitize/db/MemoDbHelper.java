/*
 * Creates the "digitize.db" schema at version 1: the category list, a set of recorded uwids, and a
 * uwid-to-sound-file table. query loads one row into two fields that the getters then return, so
 * call query first; the values always belong to the last uwid queried.
 */
package cn.telleto.android.digitize.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemoDbHelper extends SQLiteOpenHelper {

	private String soundFileName;
	private String soundUrl;

	public MemoDbHelper(Context context) {
		super(context, "digitize.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each category's own word table is not created here; MemoDao.addCategory creates it by
		// name.
		db.execSQL("CREATE TABLE memo_category (category_id INTEGER, name TEXT, auth TEXT, version TEXT, time TEXT, word_count INTEGER, add_count INTEGER, stat INTEGER, table_name TEXT)");
		db.execSQL("CREATE TABLE recorded_word (uwid TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE word_sound (uwid TEXT PRIMARY KEY, file_name TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void query(String uwid) {
		Cursor c = getReadableDatabase().rawQuery("SELECT file_name, url FROM word_sound WHERE uwid = ?", new String[] { uwid });
		boolean found = c.moveToFirst();
		// An unknown uwid sets both fields to null.
		soundFileName = found ? c.getString(0) : null;
		soundUrl = found ? c.getString(1) : null;
		c.close();
	}

	public String getSoundFileName() {
		return soundFileName;
	}

	public String getSoundUrl() {
		return soundUrl;
	}
}

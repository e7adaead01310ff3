/*
 * Stores word-book categories and their words in the SQLite database from MemoDbHelper. Each call
 * opens a fresh writable connection and closes it before returning, and the methods are
 * synchronized on the class so these short-lived connections do not overlap. Every category owns
 * its own table, named by its table_name, which addCategory creates and later queries refer to by
 * name. memo_category holds the per-category counters, and recorded_word is a plain set of uwids.
 */
package cn.telleto.android.digitize.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.db.MemoDbHelper;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MemoDao {

	private static SQLiteDatabase open() {
		return new MemoDbHelper(DigitizeApplication.getInstance()).getWritableDatabase();
	}

	/**
	 * Returns true when the query yields at least one row; it closes its cursor and connection
	 * itself.
	 */
	private static boolean exists(String sql, String... args) {
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery(sql, args);
		boolean result = c.moveToFirst();
		c.close();
		db.close();
		return result;
	}

	public static synchronized boolean addCategory(MemoCategory category) {
		SQLiteDatabase db = open();
		// The table name is quoted and concatenated into the SQL because identifiers cannot be
		// bound parameters; IF NOT EXISTS lets an existing table be reused, and the category row
		// is inserted either way.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + category.getTableName()
				+ "\" (uwid TEXT PRIMARY KEY, word TEXT, definition TEXT, familiar INTEGER, add_time TEXT, update_time TEXT, stat INTEGER, auth TEXT, category_id INTEGER)");
		ContentValues values = new ContentValues();
		values.put("category_id", category.getCategoryID());
		values.put("name", category.getCategoryName());
		values.put("auth", category.getAuth());
		values.put("version", category.getVersion());
		values.put("time", category.getTime());
		values.put("word_count", category.getWordCount());
		values.put("add_count", category.getAddCount());
		values.put("stat", category.getStat());
		values.put("table_name", category.getTableName());
		// insert returns -1 on failure, which becomes false here.
		boolean result = db.insert("memo_category", null, values) != -1;
		db.close();
		return result;
	}

	public static synchronized boolean addMemoItem(MemoItem item, String tableName) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put("uwid", item.getUwid());
		values.put("word", item.getKey());
		values.put("definition", item.getDefine());
		values.put("familiar", item.getFamiliar());
		values.put("add_time", item.getAddTime());
		values.put("update_time", item.getUpdateTime());
		values.put("stat", item.getStat());
		values.put("auth", item.getAuth());
		values.put("category_id", item.getCategoryID());
		boolean result = db.insert("\"" + tableName + "\"", null, values) != -1;
		// The counters are raised only after a successful insert; a duplicate uwid breaks the
		// primary key, so the insert fails and the counts stay unchanged.
		if (result) {
			db.execSQL("UPDATE memo_category SET word_count = word_count + 1, add_count = add_count + 1 WHERE table_name = ?", new Object[] { tableName });
		}
		db.close();
		return result;
	}

	/**
	 * Filters by auth and returns only rows with stat 1 unless includeDeleted is set; rows come in
	 * rowid order, oldest first, or reversed when newestFirst is set.
	 */
	public static synchronized List<MemoCategory> getCategories(String auth, boolean includeDeleted, boolean newestFirst) {
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery("SELECT category_id, name, auth, version, time, word_count, add_count, stat, table_name FROM memo_category WHERE auth = ?"
				+ (includeDeleted ? "" : " AND stat = 1") + " ORDER BY rowid" + (newestFirst ? " DESC" : ""), new String[] { auth });
		List<MemoCategory> result = new ArrayList<MemoCategory>();
		while (c.moveToNext()) {
			MemoCategory category = new MemoCategory();
			category.setCategoryID(c.getInt(0));
			category.setCategoryName(c.getString(1));
			category.setAuth(c.getString(2));
			category.setVersion(c.getString(3));
			category.setTime(c.getString(4));
			category.setWordCount(c.getInt(5));
			category.setAddCount(c.getInt(6));
			category.setStat(c.getInt(7));
			category.setTableName(c.getString(8));
			result.add(category);
		}
		c.close();
		db.close();
		return result;
	}

	public static List<MemoCategory> getDefaultCategories() {
		// Auth "0" marks the default categories; isWordInMemo falls back to the same value when
		// auth is empty.
		return getCategories("0", false, false);
	}

	public static synchronized boolean isCategoryExist(String auth, String name) {
		return exists("SELECT 1 FROM memo_category WHERE auth = ? AND name = ? AND stat = 1", auth, name);
	}

	public static synchronized boolean isWordInCategory(String tableName, String uwid) {
		return exists("SELECT 1 FROM \"" + tableName + "\" WHERE uwid = ? AND stat = 1", uwid);
	}

	public static synchronized boolean isWordInMemo(String uwid, String auth) {
		// Runs one query per active category, each on its own connection; calling the synchronized
		// isWordInCategory from here works because the class lock is re-entrant.
		for (MemoCategory category : getCategories(StringUtils.isEmpty(auth) ? "0" : auth, false, false)) {
			if (isWordInCategory(category.getTableName(), uwid)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized boolean isWordRecorded(String uwid) {
		return exists("SELECT 1 FROM recorded_word WHERE uwid = ?", uwid);
	}

	public static synchronized void recordWord(String uwid) {
		SQLiteDatabase db = open();
		// uwid is the primary key, so recording the same word twice is ignored instead of raising
		// an error.
		db.execSQL("INSERT OR IGNORE INTO recorded_word (uwid) VALUES (?)", new Object[] { uwid });
		db.close();
	}
}

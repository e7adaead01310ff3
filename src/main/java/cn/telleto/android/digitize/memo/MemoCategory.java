/*
 * Mutable holder for one memo category's properties. Every field has a plain getter and setter
 * with no checks or conversions.
 */
package cn.telleto.android.digitize.memo;

/**
 * A new instance has 0 in all int fields and null in all String fields until the setters run, so
 * an unset categoryID reads as 0.
 */
public class MemoCategory {

	private int categoryID;
	private String categoryName;
	private String auth;
	private String version;
	private String time;
	private int wordCount;
	private int addCount;
	private int stat;
	/**
	 * Kept only as a string; nothing in this class validates it or ties it to any storage.
	 */
	private String tableName;

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public int getAddCount() {
		return addCount;
	}

	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}

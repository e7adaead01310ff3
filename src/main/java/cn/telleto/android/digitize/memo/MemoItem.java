/*
 * Mutable holder for one memo entry. Word.convertToMemoItem fills only uwid, key and define, and
 * every other field is left for later setters.
 */
package cn.telleto.android.digitize.memo;

/**
 * Each getter returns the field unchanged and each setter stores its argument as given, with no
 * range checks.
 */
public class MemoItem {

	private String uwid;
	private String key;
	private String define;
	/**
	 * Like stat and categoryID, this starts at 0 and changes only through its setter.
	 */
	private int familiar;
	/**
	 * The times are kept as free-form strings; the class neither parses nor formats them.
	 */
	private String addTime;
	private String updateTime;
	private int stat;
	private String auth;
	private int categoryID;

	public String getUwid() {
		return uwid;
	}

	public void setUwid(String uwid) {
		this.uwid = uwid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public int getFamiliar() {
		return familiar;
	}

	public void setFamiliar(int familiar) {
		this.familiar = familiar;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
}

/*
 * Thin accessors over the application's default SharedPreferences. Each call fetches the
 * preferences again, and every write commits synchronously.
 */
package cn.telleto.android.digitize.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

/**
 * 应用配置：微博授权、生词本编号、版本、服务器地址
 */
public class AuthConfig {

	private static final AuthConfig instance = new AuthConfig();

	public static AuthConfig getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(DigitizeApplication.getInstance());
	}

	public String getWeiboToken() {
		return prefs().getString("weibo_token", null);
	}

	public String getWeiboExpiresIn() {
		return prefs().getString("weibo_expires_in", null);
	}

	public void saveWeiboToken(String token, String expiresIn) {
		// Both values go in one commit, so a reader never sees a new token with an old expiry.
		prefs().edit().putString("weibo_token", token).putString("weibo_expires_in", expiresIn).commit();
	}

	public int getNextCategoryId() {
		// Returns -1 when the value was never stored.
		return prefs().getInt("next_category_id", -1);
	}

	public void setNextCategoryId(int id) {
		prefs().edit().putInt("next_category_id", id).commit();
	}

	public int getSavedVersion() {
		// Returns 0 when the value was never stored.
		return prefs().getInt("saved_version", 0);
	}

	public void setSavedVersion(int version) {
		prefs().edit().putInt("saved_version", version).commit();
	}

	public String getServerUrl() {
		// A stored "server_url" takes precedence over the string resource, but no setter for it
		// appears here. RequestFactory appends paths such as "code" directly to this value, so it
		// needs to end with a slash.
		return prefs().getString("server_url", DigitizeApplication.getInstance().getString(R.string.server_url));
	}
}

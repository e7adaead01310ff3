/*
 * Reads the logged-in user and a list of locally kept messages from the app's default
 * SharedPreferences, reaching them through the DigitizeApplication singleton, so it only works
 * after that application's onCreate has run. The messages are stored as one JSON array string
 * under "local_messages".
 */
package cn.telleto.android.digitize.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 当前登录用户及本地消息
 */
public class AccountManager {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(DigitizeApplication.getInstance());
	}

	public static UserInfo getLoginUser() {
		SharedPreferences sp = prefs();
		// Only the presence of "user_id" decides whether someone is logged in; any other key that
		// is absent reads as null, or 0 for vip_state.
		if (!sp.contains("user_id")) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.userId = sp.getString("user_id", null);
		user.token = sp.getString("token", null);
		user.userName = sp.getString("user_name", null);
		user.phone = sp.getString("phone", null);
		user.auth = sp.getString("auth", null);
		user.vipState = sp.getInt("vip_state", 0);
		return user;
	}

	public static String getSessionId() {
		return prefs().getString("session_id", null);
	}

	public static List getLocalMessages() {
		List result = new ArrayList();
		try {
			// A missing key parses as an empty array, and a parse error gives an empty list; an
			// element that is not an object stops the loop but keeps the items already added.
			JSONArray array = new JSONArray(prefs().getString("local_messages", "[]"));
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getJSONObject(i));
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static void saveLocalMessages(List messages) {
		// The whole list replaces the stored array, and commit writes synchronously before
		// returning.
		prefs().edit().putString("local_messages", new JSONArray(messages).toString()).commit();
	}
}

/*
 * Builds the GET URLs used with HttpRequest. Each URL has the form server URL + path + "?" +
 * URL-encoded pairs each followed by "&", ending with the shared initParam. initParams should run
 * first; otherwise each URL ends in a bare "&".
 */
package cn.telleto.android.digitize.tools;

import cn.telleto.android.digitize.account.AccountManager;
import cn.telleto.android.digitize.model.UserInfo;

public class RequestFactory {

	private static String initParam;

	public static void initParams(String deviceId) {
		// For example, a device id of "a b" becomes
		// "deviceid=a+b&version=<versionCode>&platform=android".
		initParam = "deviceid=" + encode(deviceId) + "&version=" + VersionUtil.getVersionCode()
				+ "&platform=android";
	}

	public static String getInitParam() {
		return initParam;
	}

	private static String encode(String value) {
		// A null value becomes an empty string, so that pair is sent as "key=".
		return value == null ? "" : StringUtils.encode(value, "UTF-8");
	}

	/**
	 * pairs alternates names and values and must have an even length; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last name.
	 */
	private static String build(String path, String... pairs) {
		StringBuilder sb = new StringBuilder(AuthConfig.getInstance().getServerUrl()).append(path)
				.append('?');
		for (int i = 0; i < pairs.length; i += 2) {
			// Only values are encoded; names are literals. For example, build("code", "phone",
			// "123") gives "<server>code?phone=123&" plus initParam.
			sb.append(pairs[i]).append('=').append(encode(pairs[i + 1])).append('&');
		}
		return sb.append(initParam == null ? "" : initParam).toString();
	}

	public static String createVerifyCodeRequest(String phone, String userId) {
		return build("code", "phone", phone, "uid", userId);
	}

	/**
	 * Despite the name, this returns a full URL, just like the create methods.
	 */
	public static String buildFetchCodeParams(String phone) {
		return build("code", "phone", phone);
	}

	public static String createBindRequest(String phone, String userId, String code) {
		return build("bind", "phone", phone, "uid", userId, "code", code);
	}

	public static String createReleaseRequest(String phone, String userId, String code) {
		return build("release", "phone", phone, "uid", userId, "code", code);
	}

	public static String createFeedbackRequest(String content, String uuid) {
		return build("feedback", "content", content, "uuid", uuid);
	}

	public static String createFreeActiveRequest(String url, String orderId) {
		// Appends orderid to a URL supplied by the caller, using "?" or "&" depending on whether
		// the URL already has a query. The server URL and initParam are not added.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "orderid=" + encode(orderId);
	}

	public static String createActivateRequest() {
		// Needs a signed-in user; if getLoginUser returns null, reading userId throws
		// NullPointerException. The same applies to the next two methods.
		UserInfo user = AccountManager.getLoginUser();
		return build("activate", "uid", user.userId, "token", user.token);
	}

	public static String createMessageListRequest() {
		UserInfo user = AccountManager.getLoginUser();
		return build("messages", "uid", user.userId, "token", user.token);
	}

	public static String createSendMessageRequest(String message) {
		UserInfo user = AccountManager.getLoginUser();
		return build("sendmsg", "uid", user.userId, "token", user.token, "content", message);
	}

	public static String createStatRequest(String records) {
		// The whole record log goes into one encoded parameter, so its "|" and newline characters
		// are escaped as %7C and %0A.
		return build("stat", "records", records);
	}

	public static String buildFindPasswordParams(String phone, String code, String newPwd,
			String authToken) {
		return build("findpwd", "phone", phone, "code", code, "pwd", newPwd, "token", authToken);
	}

	public static String buildModifyPasswordParams(String currentPwd, String newPwd,
			String authToken) {
		return build("modpwd", "oldpwd", currentPwd, "pwd", newPwd, "token", authToken);
	}

	public static String getEmailPwdUrl(String email) {
		return build("mailpwd", "email", email);
	}

	public static String getResetPwdUrl(String account, String code, String newpwd,
			String confirmpwd) {
		return build("resetpwd", "account", account, "code", code, "pwd", newpwd, "pwd2", confirmpwd);
	}

	public static String getVerifyCodeUrl(String account, String code) {
		return build("verify", "account", account, "code", code);
	}

	public static String buildSoundUrl(String fileUrl, String fileName) {
		// Neither part is encoded, and initParam is not appended.
		return AuthConfig.getInstance().getServerUrl() + "files/" + fileUrl + "/" + fileName;
	}
}

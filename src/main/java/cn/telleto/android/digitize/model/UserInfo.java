/*
 * Public-field record of a signed-in user; RequestFactory reads its userId and token.
 */
package cn.telleto.android.digitize.model;

public class UserInfo {
	public String userId;
	public String token;
	public String userName;
	public String phone;
	public String auth;
	public int vipState;
}

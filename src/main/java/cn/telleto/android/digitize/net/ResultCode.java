/*
 * Code string that marks a successful server response; callers compare it with equals.
 */
package cn.telleto.android.digitize.net;

public class ResultCode {
	public static final String SUCCESS = "OK";
}

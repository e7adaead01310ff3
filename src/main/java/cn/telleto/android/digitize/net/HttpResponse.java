/*
 * Result given to HttpCallback: the server code, the normalised data and the request's echoed
 * params.
 */
package cn.telleto.android.digitize.net;

public class HttpResponse {
	public String code;
	public Object data;
	public Object[] params;
}

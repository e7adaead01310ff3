/*
 * Receives an HttpRequest's outcome on the main thread, tagged with that request's type.
 */
package cn.telleto.android.digitize.net;

public interface HttpCallback {
	void OnHttpResponse(int type, HttpResponse response);

	void OnHttpError(int type);
}

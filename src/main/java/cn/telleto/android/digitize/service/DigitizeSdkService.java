/*
 * Started service that uploads the locally logged access records in one stat request and then
 * stops itself. Records are removed only after the server answers with the success code.
 */
package cn.telleto.android.digitize.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.telleto.android.digitize.net.HttpCallback;
import cn.telleto.android.digitize.net.HttpRequest;
import cn.telleto.android.digitize.net.HttpResponse;
import cn.telleto.android.digitize.net.ResultCode;
import cn.telleto.android.digitize.stats.AccessLogger;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.StringUtils;

public class DigitizeSdkService extends Service implements HttpCallback {

	private String records;
	private HttpRequest request;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Guards against repeated start commands while an upload is in flight; only the first one
		// sends.
		if (request == null) {
			// The snapshot is kept so that clear later removes exactly what was sent.
			records = AccessLogger.getInstance().getRecords();
			// With nothing logged, there is no request, and the service ends at once.
			if (StringUtils.isEmpty(records)) {
				stopSelf();
			} else {
				request = new HttpRequest(1, this);
				request.send(RequestFactory.createStatRequest(records));
			}
		}
		// The system does not recreate the service if it is killed; unsent records stay stored for
		// the next start.
		return START_NOT_STICKY;
	}

	@Override
	public void OnHttpResponse(int type, HttpResponse response) {
		// Any other code leaves the records in place, so they are sent again on a later run.
		if (ResultCode.SUCCESS.equals(response.code)) {
			AccessLogger.getInstance().clear(records);
		}
		stopSelf();
	}

	@Override
	public void OnHttpError(int type) {
		stopSelf();
	}
}

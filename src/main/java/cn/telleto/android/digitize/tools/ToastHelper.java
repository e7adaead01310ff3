/*
 * Stateless singleton that shows a toast, mapping a requested duration in milliseconds onto
 * Android's two toast lengths.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	private static final ToastHelper instance = new ToastHelper();

	public static ToastHelper getInstance() {
		return instance;
	}

	public void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	public void show(Context context, String text, int duration) {
		// Anything above 2000 ms is long and the rest is short; for example, 2000 is short and
		// 3000 is long.
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}

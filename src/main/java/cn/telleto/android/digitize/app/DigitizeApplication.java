/*
 * Keeps the running Application in a static field set in onCreate, so static helpers can reach a
 * Context; getInstance returns null before that.
 */
package cn.telleto.android.digitize.app;

import android.app.Application;
import android.graphics.Typeface;

public class DigitizeApplication extends Application {

	private static DigitizeApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DigitizeApplication getInstance() {
		return instance;
	}

	public Typeface getTypeface() {
		return Typeface.DEFAULT;
	}
}

/*
 * Base screen for pages with a navigation bar. Subclasses must call setContentView with a layout
 * containing title_view and right_text_btn before using the title and right-button helpers, which
 * look these views up on every call. onCreate reads the device's ANDROID_ID into UUID and, while
 * RequestFactory has no init param yet, initializes it with that id, so whichever screen opens
 * first sets it up. One progress dialog, created on first use, backs all the loading helpers.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.tools.RequestFactory;
import cn.telleto.android.digitize.tools.StringUtils;

/**
 * 带导航栏的页面基类：标题、右侧文字按钮、加载框
 */
public class NavbarActivity extends Activity {

	/**
	 * Set in onCreate; it is null until super.onCreate has run in a subclass.
	 */
	protected String UUID;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The emptiness check keeps request parameters from being initialized again by every later
		// screen.
		if (StringUtils.isEmpty(RequestFactory.getInitParam())) {
			RequestFactory.initParams(UUID);
		}
	}

	public void setNavTitle(int resId) {
		((TextView) findViewById(R.id.title_view)).setText(resId);
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		findViewById(R.id.title_view).setOnClickListener(listener);
	}

	public void setRightText(int resId) {
		TextView right = (TextView) findViewById(R.id.right_text_btn);
		right.setText(resId);
		// setRightText is the only place in this class that makes the right button visible.
		right.setVisibility(View.VISIBLE);
	}

	public void setRightClickListener(View.OnClickListener listener) {
		findViewById(R.id.right_text_btn).setOnClickListener(listener);
	}

	public void showLoading(int resId) {
		showLoading(getString(resId));
	}

	public void showLoading(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// It cannot be cancelled, so the back key leaves it showing; only hideLoading
			// dismisses it.
			progressDialog.setCancelable(false);
		}
		// Calling showLoading again reuses the same dialog and just replaces its message.
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void hideLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public boolean isLoading() {
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * Hides the soft keyboard using the window token of the given field; the field has to be
	 * attached to a window.
	 */
	public void hideInputMethod(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}

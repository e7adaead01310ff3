/*
 * Shows the phone field's clear button only while the field has text. It works with any Activity
 * whose layout contains register_phone_account_delBtn and looks that button up on every change.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;

class PhoneTextWatcher implements TextWatcher {

	private final Activity activity;

	PhoneTextWatcher(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// GONE, unlike INVISIBLE, also frees the button's space in the layout.
		activity.findViewById(R.id.register_phone_account_delBtn)
				.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

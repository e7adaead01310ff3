/*
 * Keeps ShareEditActivity's length tip and delete button in step with the share text as it
 * changes.
 */
package cn.telleto.android.digitize.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.telleto.android.digitize.tools.StringUtils;

class ShareTextWatcher implements TextWatcher {

	private final ShareEditActivity activity;

	ShareTextWatcher(ShareEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// INVISIBLE keeps the widgets' space, so the row does not shift as text appears and
		// disappears.
		int visibility = s.length() > 0 ? View.VISIBLE : View.INVISIBLE;
		// Appending "" makes a String, so the CharSequence setText is used rather than the int
		// overload, which would treat the number as a resource id.
		activity.tipTv.setText(StringUtils.countLength(s.toString()) + "");
		activity.tipTv.setVisibility(visibility);
		activity.deleteBtn.setVisibility(visibility);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}

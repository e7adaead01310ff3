/*
 * Switches ModifyPasswordActivity's current-password field between plain and masked text as a
 * checkbox is toggled.
 */
package cn.telleto.android.digitize.activity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class CurrentPasswordVisibleListener implements OnCheckedChangeListener {

	private final ModifyPasswordActivity activity;

	CurrentPasswordVisibleListener(ModifyPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// TYPE_CLASS_TEXT is needed with either variation, since variation flags have no effect on
		// their own.
		activity.currentPasswordEt.setInputType((isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
	}
}

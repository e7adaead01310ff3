/*
 * Shows the logged-in user's name under the shared navigation bar, and a tap on the title closes
 * the screen. When no user is stored, the name view keeps the text from its layout.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.account.AccountManager;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.model.UserInfo;

public class AccountManagerActivity extends NavbarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
		setNavTitle(R.string.account_manager_title);
		// The activity itself is the listener, and since only the title uses it, onClick always
		// means "close".
		setOnTitleClickListener(this);
		UserInfo user = AccountManager.getLoginUser();
		if (user != null) {
			((TextView) findViewById(R.id.account_user_name)).setText(user.userName);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

/*
 * Saves the current version code as AuthConfig's saved version, then finishes the activity held by
 * the adapter, which ends the guide.
 */
package cn.telleto.android.digitize.adapter;

import android.view.View;

import cn.telleto.android.digitize.tools.AuthConfig;
import cn.telleto.android.digitize.tools.VersionUtil;

public class EntryClickListener implements View.OnClickListener {

	private UserGuidanceAdapter adapter;

	public EntryClickListener(UserGuidanceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		AuthConfig.getInstance().setSavedVersion(VersionUtil.getVersionCode());
		adapter.activity.finish();
	}
}

/*
 * Finds a drawable's resource id by name in the app's own package; Resources.getIdentifier returns
 * 0 when no such drawable exists.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;

public class ResourceLookup {

	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}

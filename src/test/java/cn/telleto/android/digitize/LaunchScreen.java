/*
 * Builds an Intent for the chosen activity class, adds string extras parsed from a system
 * property, and drives the activity through Robolectric setup. It then walks the decor view tree
 * depth-first and prints one line per visible text view or leaf view with an id. The server is
 * stopped only after printing.
 */
package cn.telleto.android.digitize;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The start here (not a test): mvn test -Dtest=LaunchScreen [-Dactivity=CLASS] [-Dextras="k=v;k=v"].
 * Starts the server stand-in, signs a user in, launches the activity and prints its screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

	@Test
	public void launch() throws Exception {
		AppServer server = TestSupport.startServer();
		TestSupport.signIn(server, "13800138000", "abc123");
		String name = System.getProperty("activity", "cn.telleto.android.digitize.activity.StartActivity");
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (String pair : System.getProperty("extras", "").split(";")) {
			// Pairs are split at their first "=", so a value may itself contain "="; entries with
			// no "=", including the empty default, are skipped. All extras are passed as Strings.
			if (pair.contains("=")) {
				intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// INVISIBLE and GONE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and edit fields are TextViews too; an empty field prints its hint in
			// brackets, for example "EditText: [hint]".
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		} else if (view.getId() > 0 && !(view instanceof ViewGroup)) {
			// getId() > 0 excludes views without an id (NO_ID is -1); groups are not printed, only
			// descended into.
			System.out.println(view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

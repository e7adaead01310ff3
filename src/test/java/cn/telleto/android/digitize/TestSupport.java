/*
 * Shared helpers for the Robolectric tests. startServer runs an AppServer and writes its base URL
 * into the default preferences under server_url. signIn registers user u1 there and copies its id,
 * token, name and phone into the same preferences. waitFor pumps the main looper until an
 * asynchronous result lands, and lastCode pulls the newest six-digit code from a server inbox.
 * Call startServer before anything that reads server_url.
 */
package cn.telleto.android.digitize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

import cn.telleto.android.digitize.app.DigitizeApplication;
import server.AppServer;

/** Starts the server stand-in, points server_url at it and signs a user in. */
public class TestSupport {

	public static AppServer startServer() throws Exception {
		AppServer server = new AppServer(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", "http://127.0.0.1:" + server.port() + "/").commit();
		return server;
	}

	public static AppServer.User signIn(AppServer server, String phone, String password) {
		// The fixed id u1 and token t1 are what other tests look up with server.user("u1") or pass
		// as extras.
		AppServer.User user = server.register("u1", "t1", "小明", phone, password);
		// Stores the registered credentials with commit so they are visible before the next
		// activity is created.
		PreferenceManager.getDefaultSharedPreferences(DigitizeApplication.getInstance()).edit()
				.putString("user_id", user.id).putString("token", user.token)
				.putString("user_name", user.name).putString("phone", phone).putString("auth", "a1").commit();
		return user;
	}

	/** Runs the main looper until the condition holds (the HTTP callback has arrived). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds with a 10 ms sleep allow about five seconds, plus idling time, before
		// the AssertionError.
		for (int i = 0; i < 500; i++) {
			// Idling first runs work posted to the main thread, such as HTTP callbacks, so the
			// condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The last 6-digit code that the stand-in delivered to the address. */
	public static String lastCode(AppServer server, String address) {
		// An empty inbox makes the index -1 and get throws. m.group throws IllegalStateException
		// when find found no six-digit run. Only the newest message is searched, and its first
		// six-digit run wins.
		List<String> inbox = server.inbox(address);
		Matcher m = Pattern.compile("\\d{6}").matcher(inbox.get(inbox.size() - 1));
		m.find();
		return m.group();
	}
}

/*
 * Tests SearchWordContentProvider, driven through ContentResolver.insert. The path after the
 * authority selects the action, and the answer is the last segment of the returned Uri, or null
 * when refused. setUp starts the server, registers the provider and writes a gzipped two-word
 * dictionary into the storage path, plus a word_sound row for w1. The tests cover lookup as JSON
 * or images and adding to the word book with its trial limit. They also cover finding, downloading
 * and playing sounds, opening screens, and the access records sent to the server.
 */
package cn.telleto.android.digitize.contentprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.telleto.android.digitize.TestSupport;
import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.adapter.PaginationPageAdapter;
import cn.telleto.android.digitize.db.MemoDbHelper;
import cn.telleto.android.digitize.hdlg_999jyjry_12006.R;
import cn.telleto.android.digitize.service.DigitizeSdkService;
import cn.telleto.android.digitize.stats.AccessLogger;
import cn.telleto.android.digitize.tools.AuthConfig;
import cn.telleto.android.digitize.tools.FileUtil;
import cn.telleto.android.digitize.tools.VersionUtil;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SearchWordContentProviderTest {

	static final String AUTH = "cn.telleto.android.digitize.hdlg_999jyjry_12006.contentprovider_searchword";
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	AppServer server;
	String store;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		Robolectric.setupContentProvider(SearchWordContentProvider.class, AUTH);
		store = FileUtil.getStoragePath();
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(new File(store + "digitize.dict.dgz").toPath()))) {
			// Lines pair a key with uwid|scode|definition, as the search_word JSON shows for
			// apple. Lines starting with # pair an id with its key.
			out.write("apple\tw1|s1|苹果\n#w1\tapple\nbold\tw2|s2|<b>粗</b>\n#w2\tbold\n".getBytes("UTF-8"));
		}
		SQLiteDatabase d = db();
		// Only w1 has a sound row, naming the file a.mp3.
		d.execSQL("INSERT INTO word_sound VALUES ('w1', 'a.mp3', 'sound')");
		d.close();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	SQLiteDatabase db() {
		return new MemoDbHelper(app).getWritableDatabase();
	}

	/**
	 * Every request carries SDK version, id and device id, the random 42, and a token: the md5 of
	 * a fixed string, the package name and that random. The kv pairs are put afterwards, so they
	 * can override a default, e.g. search_token bad or haici_sdk_id null.
	 */
	String call(String action, String... kv) {
		ContentValues v = new ContentValues();
		v.put("haici_sdk_version", "1.0");
		v.put("haici_sdk_id", "sdk");
		v.put("haici_sdk_deviceId", "dev");
		v.put("search_random", "42");
		v.put("search_token", SearchWordContentProvider.md5("TOKEN_SALT_PLACEHOLDER" + app.getPackageName() + "42"));
		for (int i = 0; i < kv.length; i += 2) {
			v.put(kv[i], kv[i + 1]);
		}
		String base = "content://" + AUTH + "/" + action;
		Uri u = app.getContentResolver().insert(Uri.parse(base), v);
		return u == null ? null : u.toString().substring(base.length() + 1);
	}

	String sound() {
		return call("search_sound", "search_uwid", "w1", "search_key", "apple", "search_scode", "s1");
	}

	File file(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void searchWordAnswersJson() {
		assertEquals("{\"uwid\":\"w1\",\"key\":\"apple\",\"def\":[\"苹果\"],\"scode\":\"s1\",\"package_name\":\"" + app.getPackageName()
				+ "\",\"app_name\":\"" + app.getString(R.string.app_name) + "\",\"authority\":\"1\",\"not_scb\":\"1\"}",
				call("search_word", "search_key", "apple"));
	}

	@Test
	public void definitionImages() throws Exception {
		for (String[] w : new String[][] { { "apple", "true" }, { "bold", "false" } }) {
			String json = call("search_word", "search_key", w[0], "search_for_img", w[1], "search_define_width", "200");
			byte[] png = Base64.decode(new JSONObject(json).getString("define_image"), 0);
			// Both apple with search_for_img true and bold with false, whose definition holds <b>
			// markup, yield a PNG, checked by its first four bytes.
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		}
		// Asking for an image still returns the text definition in def.
		assertEquals("苹果", new JSONObject(call("search_word", "search_key", "apple", "search_for_img", "true")).getJSONArray("def").get(0));
	}

	@Test
	public void refusedRequestsAnswerNullAndRecordNothing() {
		// A wrong token and a missing SDK id both answer null, start no service and log no access.
		// pear is not in the dictionary and w9 has no entry, so they also answer null.
		assertNull(call("search_word", "search_key", "apple", "search_token", "bad"));
		assertNull(call("search_word", "search_key", "apple", "haici_sdk_id", null));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("", AccessLogger.getInstance().getRecords());
		assertNull(call("search_word", "search_key", "pear"));
		assertNull(call("add_scb", "search_uwid", "w9"));
	}

	@Test
	public void addScbCreatesCategoryOnce() throws Exception {
		// add_scb in the word JSON is 0 before adding and 1 after, so search_in_scb reports
		// whether the word is already in the word book.
		assertEquals("0", new JSONObject(call("search_word", "search_key", "apple", "search_in_scb", "1")).optString("add_scb"));
		assertEquals("1", call("add_scb", "search_uwid", "w1"));
		assertEquals("1", call("add_scb", "search_uwid", "w1"));
		SQLiteDatabase d = db();
		// Adding w1 twice still leaves one category, 生词本1.
		assertEquals("生词本1", DatabaseUtils.stringForQuery(d, "SELECT group_concat(name) FROM memo_category", null));
		// The category's table_name names its own table, which holds just the one w1 row.
		assertEquals(1, DatabaseUtils.queryNumEntries(d, DatabaseUtils.stringForQuery(d, "SELECT table_name FROM memo_category", null)));
		assertEquals("1", new JSONObject(call("search_word", "search_key", "apple", "search_in_scb", "1")).optString("add_scb"));
	}

	@Test
	public void memoLimitHoldsForNonVip() {
		// A count of 9 leaves room for one more add: w1 succeeds and w2 gets 0. Re-adding w1 still
		// answers 1, and a session_id lifts the limit for w2.
		prefs.edit().putInt("trial_memo_count", 9).commit();
		assertEquals("1", call("add_scb", "search_uwid", "w1"));
		assertEquals("0", call("add_scb", "search_uwid", "w2"));
		assertEquals("1", call("add_scb", "search_uwid", "w1"));
		prefs.edit().putString("session_id", "s").commit();
		assertEquals("1", call("add_scb", "search_uwid", "w2"));
	}

	@Test
	public void searchSoundDownloads() throws Exception {
		File served = file(app.getFilesDir() + "/sound/a.mp3", "mp3");
		// The server serves the app's files directory, so sound/a.mp3 there answers the download
		// of a.mp3.
		server.setFilesDir(app.getFilesDir());
		String path = sound();
		// With no copy in the storage path, the file is downloaded into the sound cache and that
		// path returned.
		assertEquals(FileUtil.getSoundCacheDir() + "a.mp3", path);
		assertEquals("mp3", new String(Files.readAllBytes(new File(path).toPath())));
		// Deleting the served file shows the second call answers from the cache.
		assertTrue(served.delete());
		assertEquals(path, sound());
	}

	@Test
	public void soundPackAndSoundLimit() throws Exception {
		String local = file(store + "sound/a.mp3", "mp3").getPath();
		assertEquals(local, sound());
		// Ten distinct recorded files reach the trial limit: even the local pack file answers 0
		// until a session_id is set.
		prefs.edit().putStringSet("trial_sound_files", new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"))).commit();
		assertEquals("0", sound());
		prefs.edit().putString("session_id", "s").commit();
		assertEquals(local, sound());
	}

	@Test
	public void playSoundCountsPlay() throws Exception {
		String path = file(store + "sound/a.mp3", "mp3").getPath();
		// Registering 100 ms of media info lets the shadow player play the file; play_sound itself
		// answers null.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
		assertNull(call("play_sound", "sound_file_path", path));
		// Advancing the main looper by a second lets playback run, after which the file's name
		// a.mp3 is recorded in trial_sound_files.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(new HashSet<>(Arrays.asList("a.mp3")), prefs.getStringSet("trial_sound_files", null));
	}

	@Test
	public void playErrorDeletesOnlySoundFiles() throws Exception {
		File f = file(store + "sound/b.mp3", "bad");
		File other = file(store + "notes.txt", "keep");
		// Neither file has media info registered, so playback fails. After idling, the .mp3 under
		// sound is deleted while notes.txt is kept.
		call("play_sound", "sound_file_path", f.getPath());
		call("play_sound", "sound_file_path", other.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(f.exists());
		assertTrue(other.exists());
	}

	@Test
	public void lookDetailShowsWord() {
		// look_detail answers null and starts WordDetailActivity, whose first page shows the key
		// and definition.
		assertNull(call("look_detail", "search_key", "apple"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		WordDetailActivity a = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
		View page = (View) ((PaginationPageAdapter) ((ViewPager) a.findViewById(R.id.word_pager)).getAdapter()).getItems().get(0);
		assertEquals("apple", ((TextView) page.findViewById(R.id.word_key)).getText().toString());
		assertEquals("苹果", ((TextView) page.findViewById(R.id.word_define)).getText().toString());
	}

	@Test
	public void openApp() throws Exception {
		// Type 1 starts StartActivity while the saved version differs from the version code, and
		// starts nothing once they match.
		call("open_app", "open_app_type", "1");
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AuthConfig.getInstance().setSavedVersion(VersionUtil.getVersionCode());
		call("open_app", "open_app_type", "1");
		assertNull(shadowOf(app).getNextStartedActivity());
		// Without a type, open_app leads to digitize.dict appearing in the storage path beside the
		// gzipped file from setUp.
		call("open_app");
		TestSupport.waitFor(() -> new File(store + "digitize.dict").exists());
	}

	@Test
	public void accessRecordsReachServer() throws Exception {
		call("search_word", "search_key", "apple");
		call("add_scb", "search_uwid", "w1");
		sound();
		// The calls above started DigitizeSdkService; running its start command by hand sends the
		// logged records, and an empty log marks them as sent.
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(DigitizeSdkService.class, intent).create().startCommand(0, 1);
		TestSupport.waitFor(() -> AccessLogger.getInstance().getRecords().isEmpty());
		String sent = server.stats().get(0);
		// Each of the three calls leaves a line with an action number from 1 to 3, then the SDK
		// id, device id, an empty field and version 1.0.
		for (int action = 1; action <= 3; action++) {
			assertTrue(sent, sent.contains("|" + action + "|sdk|dev||1.0\n"));
		}
	}
}

/*
 * Robolectric tests for MainActivity's dictionary buttons. Gzipped, tab-separated key/value files
 * are written under /storage/sdcard, and the tests then click convert and search. They check the
 * converted file on disk, the text shown, and messages in ShadowLog.
 */
package cn.telleto.android.dcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final File DIR = new File("/storage/sdcard");

	/**
	 * Each line of lines is "key\tvalue"; the file is written gzip-compressed, in UTF-8.
	 */
	static void writeDgz(String name, String lines) throws Exception {
		DIR.mkdirs();
		GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(DIR, name)));
		out.write(lines.getBytes("UTF-8"));
		out.close();
	}

	MainActivity activity;

	@Before
	public void setUp() {
		// Removes both source and converted files so that no test sees output left by another.
		for (String name : new String[] {"yw_xfh.dict", "yw_xfh.dict.dgz", "inside_ce.dict", "inside_ce.dict.dgz"}) {
			new File(DIR, name).delete();
		}
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void convertWritesCdbAndSearchShowsValue() throws Exception {
		writeDgz("yw_xfh.dict.dgz", "b\tbee\na\t苹果 apple\n");
		activity.findViewById(R.id.convert).performClick();
		File dest = new File(DIR, "yw_xfh.dict");
		assertTrue(dest.exists());
		// a cdb file: 2048-byte header, then the records; the first record's key length is 1
		RandomAccessFile cdb = new RandomAccessFile(dest, "r");
		cdb.seek(2048);
		// cdb stores its integers little-endian, while readInt reads big-endian, hence the byte
		// reversal.
		assertEquals(1, Integer.reverseBytes(cdb.readInt()));
		cdb.close();
		activity.findViewById(R.id.search_key).performClick();
		// The shown text is exactly the value written for key "a".
		assertEquals("苹果 apple", ((TextView) activity.findViewById(R.id.resultTextView)).getText().toString());
	}

	@Test
	public void searchUwidConvertsInsideCeAndKeepsStatus() throws Exception {
		writeDgz("inside_ce.dict.dgz", "x\ty\n");
		activity.findViewById(R.id.search_uwid).performClick();
		assertTrue(new File(DIR, "inside_ce.dict").exists());
		new File(DIR, "inside_ce.dict.dgz").delete();
		// Cleared so that the next check can only match a message from the second click.
		ShadowLog.clear();
		activity.findViewById(R.id.search_uwid).performClick();
		// The converted file still exists but its source is gone, and the second click logs
		// "convert fail".
		assertTrue(logged("convert fail"));
		activity.findViewById(R.id.convert).performClick();
		// Without a source file for yw_xfh, convert creates nothing.
		assertFalse(new File(DIR, "yw_xfh.dict").exists());
	}

	@Test
	public void searchWithoutKeyLeavesText() throws Exception {
		writeDgz("yw_xfh.dict.dgz", "b\tbee\n");
		activity.findViewById(R.id.convert).performClick();
		TextView result = (TextView) activity.findViewById(R.id.resultTextView);
		// Only key "b" exists here; the search leaves the text exactly as it was after conversion.
		CharSequence before = result.getText().toString();
		activity.findViewById(R.id.search_key).performClick();
		assertEquals(before, result.getText().toString());
	}

	static boolean logged(String msg) {
		// Matches whole messages only, regardless of tag or level.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}

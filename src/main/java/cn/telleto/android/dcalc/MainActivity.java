/*
 * Test screen with three buttons that convert a dictionary file on external storage and look up
 * one key in the converted result. The convert button runs LocalDict.cryptDict2CDB on the fixed
 * file, and the second button runs a timed, logged conversion of another file. The search button
 * opens the converted file at the destination path as a LocalDict on first use and shows the bytes
 * stored for key "a", so it depends on that file already existing.
 */
package cn.telleto.android.dcalc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {
    
	String name = "yw_xfh.dict";
	private boolean status = false;
	private TextView resultTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		resultTextView = (TextView) findViewById(R.id.resultTextView);
		
		findViewById(R.id.convert).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalDict.cryptDict2CDB(getSrcPath(name),  getDestPath(name));			
			}
		});
		
		findViewById(R.id.search_uwid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				convert("inside_ce.dict");
			}
		});
		
		
		findViewById(R.id.search_key).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search_key();
			}
		});
		
		
		
	}
	
	final String getSrcPath(String filename) {
		// The source is the destination path plus ".dgz", for example "yw_xfh.dict" gives
		// "/storage/sdcard/yw_xfh.dict.dgz".
		return (new StringBuffer("/storage/sdcard/").append(filename).append(".dgz").toString());
	}
	
	final String getDestPath(String filename) {
       return (new StringBuffer("/storage/sdcard/").append(filename).toString());
	}

	public void convert(String filename) {			
		long start = System.currentTimeMillis();
		Log.e("TAG", "==================================================================================");
		Log.e("TAG", "convert start ");
		
		// status keeps the outcome of the latest conversion, and the elapsed milliseconds are
		// logged whether it succeeded or not.
		status = LocalDict.cryptDict2CDB(getSrcPath(filename), getDestPath(filename));

		long end = System.currentTimeMillis();
		Log.e("TAG", "convert = " + (end - start));

		if (!status) {
			Log.e("TAG", "convert fail");
			return;
		}
		Log.e("TAG", "convert success");
	}



	 private LocalDict localDict = null;

	public void search_key() {
		Log.e("TAG", "search_key success");
		// The LocalDict is built and initialised only on the first search, and later clicks reuse
		// it.
		if (localDict == null) {
			localDict = new LocalDict(0);
			localDict.initDict(getDestPath(name), true);
		}
		if (localDict != null) {
				String key = "a";
				byte[] data = localDict.searchByKey(key);
				if (data != null) {
					 // Bytes are decoded with the platform default charset, and a null result
					 // leaves the text view unchanged.
					 resultTextView.setText(new String(data));
					 Log.e("TAG", key + ":" + new String(data));
				}
		}
	}
	
}

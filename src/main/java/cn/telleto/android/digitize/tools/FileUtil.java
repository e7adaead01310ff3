/*
 * File helpers for app storage under a "digitize" folder on external storage, including a sound
 * cache subfolder. They also offer a blocking HTTP download to a path, plus existence checks and
 * deletion.
 */
package cn.telleto.android.digitize.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	public static String getStoragePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "digitize");
		// The mkdirs result is ignored; the returned path always ends with "/".
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static String getSoundCacheDir() {
		File dir = new File(getStoragePath() + "sound_cache");
		// Returns null when the folder is missing and cannot be created.
		return dir.isDirectory() || dir.mkdirs() ? dir.getPath() + "/" : null;
	}

	/**
	 * 下载文件，成功返回保存路径，失败返回null；网络操作在工作线程中进行
	 */
	public static String download(final String url, final String path) {
		// A one-element array lets the anonymous thread hand its result back; join makes that
		// write visible to this thread.
		final String[] result = new String[1];
		Thread worker = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// A non-200 status returns null without creating the file.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(path);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					result[0] = path;
				} catch (Exception e) {
					ErrorLogger.logException("FileUtil", e);
				}
			}
		};
		worker.start();
		try {
			// The caller waits here until the download has finished or failed.
			worker.join();
		} catch (InterruptedException e) {
			// An interrupt while waiting yields null, even if the worker is still running.
			return null;
		}
		return result[0];
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}
}

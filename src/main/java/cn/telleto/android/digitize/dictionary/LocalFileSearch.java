/*
 * Finds sound files by name: it checks the storage "sound/" folder first, then the sound cache
 * folder, and returns the path of the first regular file found, or null. Only the sound type is
 * reported as supported.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.FileUtil;
import cn.telleto.android.digitize.tools.StorageUtil;

import java.io.File;

public class LocalFileSearch {

	private static final LocalFileSearch instance = new LocalFileSearch();

	public static LocalFileSearch getInstance() {
		return instance;
	}

	public boolean isSupportByType(int type) {
		return type == StorageUtil.FILE_TYPE_SOUND;
	}

	public String searchForFilePath(int type, String fileName) {
		File file = new File(FileUtil.getStoragePath() + "sound/" + fileName);
		if (!file.isFile()) {
			file = new File(FileUtil.getSoundCacheDir() + fileName);
		}
		return file.isFile() ? file.getPath() : null;
	}
}

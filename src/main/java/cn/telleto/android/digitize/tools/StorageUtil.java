/*
 * Fixed file-type code for sound files; getSoundFileType always returns 1.
 */
package cn.telleto.android.digitize.tools;

public class StorageUtil {

	public static final int FILE_TYPE_SOUND = 1;

	public static int getSoundFileType() {
		return FILE_TYPE_SOUND;
	}
}

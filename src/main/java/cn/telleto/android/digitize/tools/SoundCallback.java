/*
 * Listener for SoundPlayer; SoundPlayer always passes false for forChoieness.
 */
package cn.telleto.android.digitize.tools;

public interface SoundCallback {

	void onPlayStart(String path, boolean forChoieness);

	void onPlayComplete(String path, boolean forChoieness);

	void onPlayError(String path, boolean forChoieness);
}

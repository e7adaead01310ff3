/*
 * Plays a file path with a new MediaPlayer per call and reports start, completion or error to the
 * callback. The player is released on each of those ends, so no player outlives its play.
 */
package cn.telleto.android.digitize.tools;

import android.media.MediaPlayer;

public class SoundPlayer {

	public static void play(final String path, final SoundCallback callback) {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				callback.onPlayComplete(path, false);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.release();
				callback.onPlayError(path, false);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			// prepare() is synchronous and blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
			callback.onPlayStart(path, false);
		} catch (Exception e) {
			// Failures in setDataSource, prepare or start are reported through the same
			// onPlayError as playback errors.
			player.release();
			callback.onPlayError(path, false);
		}
	}
}

package cn.telleto.android.digitize.tools;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * 音频播放类
 */
public class AudioPlayer {
	/**
	 * One shared player; each play call replaces it, so only one sound is active at a time.
	 */
	private static MediaPlayer player = null;

	public static void release() {
		// Stop before release only while playing; release runs whenever a player exists, then the
		// reference is cleared.
		if (isPlaying()) {
			player.stop();
		}
		if (player != null) {
			player.release();
		}
		player = null;
	}

	public static boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public static boolean play(final String path, final PlaybackListener listener) {
		try {
			// The previous player is stopped and released before a new one is created.
			release();
			player = new MediaPlayer();
			// The player keeps its own copy of the descriptor, so the stream is closed at once.
			FileInputStream fis = new FileInputStream(new File(path));
			try {
				FileDescriptor fd = fis.getFD();
				player.setDataSource(fd);
			} finally {
				fis.close();
			}
			// Preparation is asynchronous, so playback starts in the prepared callback rather than
			// here.
			player.prepareAsync();
			player.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					// Callbacks always pass false as the flag, and the listener must not be null.
					listener.onPrepared2(path, false);
				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					listener.onCompletion2(path, false);
				}
			});
			player.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					listener.onError2(path, false);
					// Returning true marks the error handled, so the completion callback is not
					// also fired.
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AudioPlayer", e);
			listener.onError2(path, false);
			return false;
		}
		// Returns false when opening or preparing the file threw.
		return true;
	}

	public static interface PlaybackListener {
		public void onError2(String name, boolean completed);

		public void onPrepared2(String name, boolean complete);

		public void onCompletion2(String name, boolean completed);
	}
}

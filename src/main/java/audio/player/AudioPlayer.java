/*
 * Wraps one Android MediaPlayer and reports its lifecycle to a listener that can be replaced. Both
 * playAudio overloads reset the player, load a source, prepare it synchronously and then register
 * the prepared, completion and error callbacks. The prepared callback starts playback. The
 * completion and error callbacks announce the end or the error and then reset the player to idle.
 * Pause, start and stop all act on the same shared instance, and every public method catches and
 * logs exceptions instead of throwing them. After releaseAudioPlayer the field is null, so later
 * calls do nothing and the getters return 0 or false.
 */
package audio.player;

import android.media.MediaPlayer;

import com.welderex.audio.api.DaoWelderexAudioPlayer;
import com.welderex.audio.listener.OnWelderexAudioPlayListener;
import com.welderex.log.api.WelderexLogApi;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * 播放器
 */
public class AudioPlayer implements DaoWelderexAudioPlayer {


    private static final String TAG = "a";

    /**
     * Created in the constructor and set to null only by releaseAudioPlayer; nothing recreates it,
     * so a released AudioPlayer cannot be reused.
     */
    private MediaPlayer mediaPlayer;
    /**
     * May be null; every notification checks for that before calling it.
     */
    private OnWelderexAudioPlayListener listener;

    public AudioPlayer(OnWelderexAudioPlayListener listener) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int getCurrentProgress() {
        // Position in milliseconds as reported by MediaPlayer; the result is 0 after release or
        // when the player throws, so callers cannot tell a failure from the start of the track.
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
        }
        return 0;

    }

    @Override
    public int getDuration() {
        // Same fallback as getCurrentProgress: 0 means the player was released, the call failed or
        // the duration really is zero.
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
        }
        return 0;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // Exposes the live instance, so calls made on it directly bypass the listener
        // notifications; returns null after releaseAudioPlayer.
        return mediaPlayer;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void pausePlayer() {
        WelderexLogApi.info(TAG, "pausePlayer()");
        try {
            // Because of the isPlaying guard, pausing an idle or already paused player raises no
            // onAudioPause.
            if (isPlaying()) {
                mediaPlayer.pause();
                if (listener != null) {
                    listener.onAudioPause();
                }
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
        }
    }

    @Override
    public void playAudio(FileDescriptor fileDescriptor, long offset, long length) {
        try {
            if (mediaPlayer != null) {
                // Reset first so the player is back in the idle state, where setDataSource is
                // allowed even if a previous track was still loaded or playing.
                mediaPlayer.reset();
                // Only the length bytes starting at offset are read, so the caller's descriptor
                // may point into a larger file.
                mediaPlayer.setDataSource(fileDescriptor, offset, length);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        WelderexLogApi.info(TAG, "onPrepared()");
                        try {
                            mediaPlayer.start();
                            if (listener != null) {
                                listener.onAudioPrepare();
                                listener.onAudioStart();
                            }

                        } catch (Exception e) {
                            WelderexLogApi.exception(TAG, e);
                        }
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        WelderexLogApi.info(TAG, "onCompletion()");
                        try {
                            if (listener != null) {
                                listener.onAudioEnd();
                            }
                            // Reset comes after the notification, so the player is still in its
                            // completed state during onAudioEnd, and the next playAudio starts
                            // from idle.
                            mediaPlayer.reset();
                        } catch (Exception e) {
                            WelderexLogApi.exception(TAG, e);
                        }

                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int i, int i1) {
                        WelderexLogApi.info(TAG, "onError()");
                        try {
                            if (listener != null) {
                                listener.onAudioError();
                            }
                            mediaPlayer.reset();
                        } catch (Exception e) {
                            WelderexLogApi.exception(TAG, e);
                        }
                        // Returning true marks the error as handled, which keeps MediaPlayer from
                        // also calling the completion listener.
                        return true;
                    }
                });
            } else {
                WelderexLogApi.info(TAG, "player null()");
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
            // Reached when setDataSource or prepare throws, for example on an unreadable
            // descriptor; the reset clears the half-loaded source before the listener hears of the
            // error.
            mediaPlayer.reset();
            if (listener != null) {
                listener.onAudioError();
            }
        }
    }

    @Override
    public void releaseAudioPlayer() {
        WelderexLogApi.info(TAG, "releaseAudioPlayer()");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                // Nulling the field after release makes every later call take its null branch
                // instead of touching a freed player.
                mediaPlayer = null;
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
        }
    }

    @Override
    public void setListener(OnWelderexAudioPlayListener listener) {
        // The outgoing listener is told that playback stopped before it is replaced, although the
        // player itself keeps running.
        if (this.listener != null) {
            this.listener.onAudioStop();
        }
        this.listener = listener;
    }

    @Override
    public void startPlayer() {
        WelderexLogApi.info(TAG, "startPlayer()");
        try {
            if (mediaPlayer != null) {
                // If start throws because the player is not prepared, the exception is logged and
                // onAudioStart is skipped.
                mediaPlayer.start();
                if (listener != null) {
                    listener.onAudioStart();
                }
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
        }
    }

    @Override
    public void stopPlayer() {
        WelderexLogApi.info(TAG, "stopPlayer()");
        try {
            // Only a playing player is stopped and reset; a paused one keeps its loaded track, yet
            // the listener hears onAudioStop in both cases.
            if (isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            if (listener != null) {
                listener.onAudioStop();
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
        }
    }

    @Override
    public void playAudio(final String filePath) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                // The player keeps its own copy of the descriptor, so the stream is closed as
                // soon as setDataSource returns or fails.
                final FileInputStream fis = new FileInputStream(new File(filePath));
                try {
                    FileDescriptor fd = fis.getFD();
                    // Unlike the descriptor overload, the whole file is used as the source.
                    mediaPlayer.setDataSource(fd);
                } finally {
                    fis.close();
                }
                mediaPlayer.prepare();
                // The three callbacks match those of the descriptor overload: start on prepare,
                // then notify and reset on completion or error.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        WelderexLogApi.info(TAG, "onPrepared()");
                        try {
                            mediaPlayer.start();
                            if (listener != null) {
                                listener.onAudioPrepare();
                                listener.onAudioStart();
                            }

                        } catch (Exception e) {
                            WelderexLogApi.exception(TAG, e);
                        }
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        WelderexLogApi.info(TAG, "onCompletion()");
                        try {
                            if (listener != null) {
                                listener.onAudioEnd();
                            }
                            mediaPlayer.reset();
                        } catch (Exception e) {
                            WelderexLogApi.exception(TAG, e);
                        }

                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer player, int i, int i1) {
                        WelderexLogApi.info(TAG, "onError()");
                        try {
                            if (listener != null) {
                                listener.onAudioError();
                            }
                            mediaPlayer.reset();
                        } catch (Exception e) {
                            WelderexLogApi.exception(TAG, e);
                        }
                        return true;
                    }
                });
            } else {
                WelderexLogApi.info(TAG, "player null()");
            }
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
            // A missing file makes the FileInputStream constructor throw before any source is set,
            // which ends here with onAudioError.
            mediaPlayer.reset();
            if (listener != null) {
                listener.onAudioError();
            }
        }
    }
}

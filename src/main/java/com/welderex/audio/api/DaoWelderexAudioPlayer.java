/*
 * Declares an audio player contract: the source is given by path or by file descriptor with offset
 * and length, playback is started, paused, stopped, released and queried, and the MediaPlayer
 * underneath is exposed.
 */
package com.welderex.audio.api;

import android.media.MediaPlayer;

import com.welderex.audio.listener.OnWelderexAudioPlayListener;

import java.io.FileDescriptor;

public interface DaoWelderexAudioPlayer {

    void playAudio(FileDescriptor descriptor, long offset, long length);

    void playAudio(String playPath);

    void setListener(OnWelderexAudioPlayListener l);

    void startPlayer();

    void pausePlayer();

    void stopPlayer();

    void releaseAudioPlayer();

    boolean isPlaying();

    int getCurrentProgress();

    int getDuration();

    MediaPlayer getMediaPlayer();

}

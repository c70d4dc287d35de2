package com.welderex.audio.listener;

/**
 * 音频的播放监听器。
 *
 */
public interface OnWelderexAudioPlayListener {

    //音频准备好了
    void onAudioPrepare();

    //音频开始起来了
    void onAudioStart();

    //音频播放结束了
    void onAudioEnd();

    //音频错误了
    void onAudioError();

    //音频播放暂停了。
    void onAudioPause();

    //音频播放停止了。
    void onAudioStop();
}

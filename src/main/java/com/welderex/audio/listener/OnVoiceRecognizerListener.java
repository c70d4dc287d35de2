/*
 * Callbacks a speech recognizer reports through: final and partial text with a confidence value,
 * speech start and end, an error code, and volume changes.
 */
package com.welderex.audio.listener;

public interface OnVoiceRecognizerListener {
    //语音识别返回的结果。。
    void onResult(String result, double confidence);

    //开始语音对话
    void onBeginOfSpeech();

    //结束语音对话
    void onEndOfSpeech();

    /**
     * 识别出错，返回错误码
     */
    void onError(int errorCode);

    void onPartialResults(String result, double confidence);

    void onPartialBlockResults(String result,double confidence);

    void onVolumeChanged(float volume);
}

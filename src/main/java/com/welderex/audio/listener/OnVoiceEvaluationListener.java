package com.welderex.audio.listener;

/**
 * Callbacks for one recording-and-scoring session; OnNoNetErr is separate from OnError, which
 * carries a text message.
 */
public interface OnVoiceEvaluationListener {

    //无网络错误
    void OnNoNetErr();

    //音量变化
    void OnVoiceChange(int volume);

    //开始录音
    void OnRecordStart();

    //结束录音
    void OnRecordEnd();

    //评测结果
    void OnResult(int score);

    //录音评测错误
    void OnError(String errSer);
}

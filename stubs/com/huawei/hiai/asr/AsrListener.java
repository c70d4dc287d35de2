// Stand-in for Huawei HiAI's AsrListener (the SDK is not served here): the events of the speech
// recognition service.
package com.huawei.hiai.asr;

import android.content.Intent;
import android.os.Bundle;

public interface AsrListener {
    void onInit(int code, Intent intent);

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onResults(String[] results, float[] confidences);

    void onResults(Intent results);

    void onPartialResults(Intent partialResults);

    void onEndOfSpeech();

    void onTimeUp(CharSequence message);

    void onTimeUp(int code, float time);

    void onError(int error, CharSequence message);

    void onEvent(int eventType, Bundle params);

    void onDestroy();

    int onWorkStart();

    int onWorkStop();
}

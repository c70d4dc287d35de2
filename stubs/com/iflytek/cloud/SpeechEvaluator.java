// Stand-in for the iFlytek MSC SDK's SpeechEvaluator (the SDK is not served here): takes its
// parameters; each evaluation ends at once with the error that the service can't be reached
// (iFlytek's cloud service is not rebuilt), so there is never a score. Callbacks come on the main
// thread, as the SDK's do.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    /** The SDK's code for "no usable network connection". */
    private static final int ERROR_NO_NETWORK = 20001;

    private final Map<String, String> params = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A null value clears the parameter. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechEvaluator();
    }

    public int startEvaluating(String text, String params, final EvaluatorListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ERROR_NO_NETWORK, "无有效的网络连接"));
            }
        });
        return 0;
    }

    /**
     * Always false, unlike the SDK, where it is true while an evaluation runs.
     */
    public boolean isEvaluating() {
        return false;
    }

    public void stopEvaluating() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}

// Stand-in for Huawei HiAI's AsrRecognizer (the SDK is not served here, and the device's speech
// service is not rebuilt): every recognition ends at once with an error, so there is never a
// result. Callbacks come on the main thread.
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AsrRecognizer {
    private static final int ERROR_SERVICE_UNAVAILABLE = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AsrListener listener;

    private AsrRecognizer() {
    }

    public static AsrRecognizer createAsrRecognizer(Context context) {
        return new AsrRecognizer();
    }

    public void init(Intent params, AsrListener listener) {
        this.listener = listener;
    }

    public void startListening(Intent params) {
        final AsrListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(ERROR_SERVICE_UNAVAILABLE, "speech recognition service not available");
            }
        });
    }

    public void stopListening() {
    }

    public void destroy() {
        AsrListener l = listener;
        listener = null;
        if (l != null) {
            l.onDestroy();
        }
    }
}

// Stand-in for the QQ Open SDK's HttpUtils (the SDK is not served here, and QQ's Open API is not
// rebuilt): a request reports on a background thread that the service can't be reached.
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IRequestListener;

public class HttpUtils {
    public static void requestAsync(QQToken token, Context context, final String graphPath, Bundle params,
            String httpMethod, final IRequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnknowException(new Exception("QQ Open API not available: " + graphPath));
                }
            }
        }.start();
    }
}

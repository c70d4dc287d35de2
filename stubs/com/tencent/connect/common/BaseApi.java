// Stand-in for the QQ Open SDK's BaseApi (the SDK is not served here): the base of an Open API
// call, with the session's common parameters and a listener that hands a request's result to the
// caller's IUiListener.
package com.tencent.connect.common;

import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public abstract class BaseApi {
    private static final int ERROR_UNKNOWN = -6;

    protected QQToken mToken;

    public BaseApi(QQToken token) {
        mToken = token;
    }

    protected Bundle composeCGIParams() {
        Bundle params = new Bundle();
        params.putString("format", "json");
        if (mToken != null && mToken.isSessionValid()) {
            params.putString("access_token", mToken.getAccessToken());
            params.putString("oauth_consumer_key", mToken.getAppId());
            params.putString("openid", mToken.getOpenId());
        }
        return params;
    }

    /**
     * Forwards only unknown exceptions; the SDK's listener also passes on completions and its
     * other failure kinds.
     */
    public class TempRequestListener implements IRequestListener {
        private final IUiListener listener;

        public TempRequestListener(IUiListener listener) {
            this.listener = listener;
        }

        @Override
        public void onUnknowException(Exception e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_UNKNOWN, e.getMessage(), null));
            }
        }
    }
}

// Stand-in for the QQ Open SDK's IUiListener (the SDK is not served here): the result of a login
// or a share. onWarning has a default body, as not every caller handles it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    default void onWarning(int code) {
    }
}

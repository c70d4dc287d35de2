// Stand-in for the iFlytek MSC SDK's InitListener (the SDK is not served here): told whether an engine started.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

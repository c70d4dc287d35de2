// Stand-in for the QQ Open SDK's IRequestListener (the SDK is not served here): the result of an
// Open API request; the stand-in's requests only fail.
package com.tencent.tauth;

public interface IRequestListener {
    void onUnknowException(Exception e);
}

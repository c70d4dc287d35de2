// Stand-in for the iFlytek MSC SDK's SpeechUtility (the SDK is not served here): keeps the parameters it
// is set up with; iFlytek's cloud service is not rebuilt.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    /**
     * Only kept; the SDK sets up its service from these parameters.
     */
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}

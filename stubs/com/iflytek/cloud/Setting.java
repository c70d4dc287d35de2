// Stand-in for the iFlytek MSC SDK's Setting (the SDK is not served here): whether the SDK logs.
package com.iflytek.cloud;

public class Setting {
    /**
     * Kept and read nowhere; in the SDK this flag turns its logging on or off.
     */
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}

package cn.telleto.android.digitize.tools;

import app.net.http.NetworkUtils;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * Network state for callers without a context; the application context is used.
 */
public class NetworkUtil {

    /**
     * This delegates to app.net.http.NetworkUtils, not to the QQ sharing class of the same simple
     * name in this package.
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtils.INSTANCE.isNetworkAvailable(DigitizeApplication.getInstance());
    }

    public static boolean isWifiConnected() {
        return NetworkUtils.INSTANCE.isWifiConnected(DigitizeApplication.getInstance());
    }
}

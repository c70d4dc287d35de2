package cn.telleto.android.digitize.tools;

import com.welderex.log.api.WelderexLogApi;

/**
 * Tagged logging for the app's own classes; every call goes to WelderexLogApi, which writes through
 * the FileLogger singleton.
 */
public class Logger {

    /**
     * Nothing is filtered by level here; every message is passed on.
     */
    public static void debug(String tag, String message) {
        WelderexLogApi.debug(tag, message);
    }

    public static void info(String tag, String message) {
        WelderexLogApi.info(tag, message);
    }

    /**
     * This takes a text only; use the Throwable overload to keep the stack trace.
     */
    public static void error(String tag, String message) {
        WelderexLogApi.error(tag, message);
    }

    /**
     * Passes the Throwable itself on, so the logger receives the whole exception.
     */
    public static void error(String tag, Throwable e) {
        WelderexLogApi.exception(tag, e);
    }
}

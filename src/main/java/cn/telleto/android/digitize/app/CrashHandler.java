package cn.telleto.android.digitize.app;

import android.content.Context;

import cn.telleto.android.digitize.tools.Logger;

/**
 * Logs an uncaught exception to the app log, then hands it to the handler that was installed
 * before, so the platform still ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static CrashHandler instance = null;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Installs this handler for every thread; calling it again keeps the first previous handler.
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this handler as its own previous one, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.error(TAG, e);
        // When no handler was installed before, the exception is only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }
}

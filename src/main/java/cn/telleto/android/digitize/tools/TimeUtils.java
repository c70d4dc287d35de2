package cn.telleto.android.digitize.tools;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time in MILLISECONDS, corrected by the last server time the app received
 * (StringTool.getCurrentTime() is the same clock in seconds).
 */
public class TimeUtils {

    /**
     * The stored server time plus the time elapsed since it was stored. The app raises the stored
     * time to the device clock at start, so before any server answer this is the device clock.
     */
    public static long getCurrentTime() {
        SettingsStore settings = SettingsStore.getInstance();
        long serverTime = settings.getServerTime();
        // A stored time of zero or below means there is none, and the device clock is used.
        if (serverTime <= 0) {
            return System.currentTimeMillis();
        }
        // elapsedRealtime does not move when the device clock is changed; getAppStartTime() must
        // be on that same clock.
        return serverTime + (SystemClock.elapsedRealtime() - settings.getAppStartTime());
    }

    public static String formatCurrentTime(String pattern) {
        return formatTime(getCurrentTime(), pattern);
    }

    /**
     * A null pattern gives "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis, String pattern) {
        if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; the
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Local midnight of the current day, in milliseconds.
     */
    public static long todayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // This is the server-corrected instant, but midnight is taken in the device's zone.
        calendar.setTimeInMillis(getCurrentTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

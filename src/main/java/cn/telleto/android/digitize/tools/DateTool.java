package cn.telleto.android.digitize.tools;

import java.util.TimeZone;

/**
 * Day arithmetic on times in SECONDS, as the word book stores them.
 */
public class DateTool {
    private static final long SECONDS_PER_DAY = 86400L;
    /**
     * 2013-01-01 00:00:00 UTC in seconds.
     */
    private static final long EPOCH_2013 = 1356998400L;

    public static long addDays(long time, int days) {
        // SECONDS_PER_DAY is a long, so the product is computed in long and cannot overflow int;
        // addDays(t, 3) adds 259200.
        return time + days * SECONDS_PER_DAY;
    }

    /**
     * The number of local calendar days from 1 January 2013 to the given time: 0 on that day, 1 on
     * the next.
     */
    public static int daysSince2013(long time) {
        // getOffset takes milliseconds and includes daylight saving, so the day boundaries fall on
        // local midnights.
        long offset = TimeZone.getDefault().getOffset(time * 1000L) / 1000L;
        // Flooring instead of casting makes a time before 2013 give -1 rather than 0.
        return (int) Math.floor((double) (time + offset - EPOCH_2013) / SECONDS_PER_DAY);
    }
}

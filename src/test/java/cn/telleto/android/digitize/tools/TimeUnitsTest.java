package cn.telleto.android.digitize.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

/**
 * The word book stores seconds and counts review days from them; the validity window is stored in
 * milliseconds. Both read one server-corrected clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUnitsTest {
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // Day counts follow the default time zone, so it is pinned to Beijing (UTC+8) and restored
        // after each test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void clockFollowsTheServerInMillisecondsAndSeconds() {
        SettingsStore settings = SettingsStore.getInstance();
        // 2023-11-15 06:13:20 in Beijing, as the server's reply sets it (seconds * 1000).
        settings.setServerTime(1700000000L * 1000);
        // Current time is the server time plus the elapsed time since this mark: 1700000000000 +
        // 5000 = 1700000005000 ms.
        settings.setAppStartTime(SystemClock.elapsedRealtime());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        assertEquals(1700000005000L, TimeUtils.getCurrentTime());
        // The seconds clock is the millisecond clock divided by 1000.
        assertEquals(1700000005L, StringTool.getCurrentTime());
    }

    @Test
    public void reviewDaysAreCountedFromSecondsInLocalDays() {
        long now = 1700000000L;
        // 2013-01-01 to 2023-11-15 is 3970 days.
        assertEquals(3970, DateTool.daysSince2013(now));
        // A moment one day later counts exactly one day more.
        assertEquals(3971, DateTool.daysSince2013(DateTool.addDays(now, 1)));
        // The day turns at local midnight, 6:13:20 before that time.
        long midnight = now - (6 * 3600 + 13 * 60 + 20);
        assertEquals(3970, DateTool.daysSince2013(midnight));
        // One second before local midnight still belongs to the previous day.
        assertEquals(3969, DateTool.daysSince2013(midnight - 1));
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingActivityTest {

    @Test
    public void opensTheSystemWirelessSettingsAndCloses() {
        // create() alone is enough, because the settings are opened and the screen finished while
        // it is being created.
        NetworkSettingActivity activity = Robolectric.buildActivity(NetworkSettingActivity.class).create().get();

        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}

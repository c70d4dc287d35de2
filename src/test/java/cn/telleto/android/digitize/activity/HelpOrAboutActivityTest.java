package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppInfo;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The text pages Settings opens: a bundled page with its placeholders filled (the notice page is
 * in SettingActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpOrAboutActivityTest {

    private static HelpOrAboutActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpOrAboutActivity.class)
                .putExtra("extra_help_type", type);
        // Each call builds a fresh screen for the given page.
        return Robolectric.buildActivity(HelpOrAboutActivity.class, intent).setup().get();
    }

    private static String text(HelpOrAboutActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAboutPageNamesTheAppItsVersionAndThisYear() {
        // The page is a bundled text asset, passed by its path.
        HelpOrAboutActivity screen = open("txt/about.txt");

        String page = text(screen, R.id.help_lable);
        assertEquals(screen.getString(R.string.setting_about), text(screen, R.id.centerTitle));
        assertTrue(page, page.startsWith(screen.getString(R.string.app_name)));
        assertTrue(page, page.contains(AppInfo.getVersionName()));
        // The year is filled in at run time, so this follows the clock.
        assertTrue(page, page.contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        // No "@" remains, which the test takes to mean every placeholder was filled.
        assertFalse(page, page.contains("@"));
    }
}

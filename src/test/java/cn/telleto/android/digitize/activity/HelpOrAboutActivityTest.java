package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.SettingsStore;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text pages Settings opens: a bundled page with its placeholders filled, or the stored notice. */
@RunWith(RobolectricTestRunner.class)
public class HelpOrAboutActivityTest {

    private static HelpOrAboutActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpOrAboutActivity.class)
                .putExtra("extra_help_type", type);
        return Robolectric.buildActivity(HelpOrAboutActivity.class, intent).setup().get();
    }

    private static String text(HelpOrAboutActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAboutPageNamesTheAppItsVersionAndThisYear() {
        HelpOrAboutActivity screen = open("txt/about.txt");

        String page = text(screen, R.id.help_lable);
        assertEquals(screen.getString(R.string.setting_about), text(screen, R.id.centerTitle));
        assertTrue(page, page.startsWith(screen.getString(R.string.app_name)));
        assertTrue(page, page.contains(AppInfo.getVersionName()));
        assertTrue(page, page.contains("" + Calendar.getInstance().get(Calendar.YEAR)));
        assertFalse(page, page.contains("@"));
    }

    @Test
    public void theSystemMessagePageShowsTheStoredNotice() {
        // the store lives as long as the process: the notice is put back for the tests after this one
        String before = SettingsStore.getInstance().getNoticeMessage();
        SettingsStore.getInstance().setNoticeMessage("词库已更新");
        try {
            HelpOrAboutActivity screen = open("settings_system_msg");

            assertEquals(screen.getString(R.string.setting_system_msg), text(screen, R.id.centerTitle));
            assertEquals("词库已更新", text(screen, R.id.help_lable));
        } finally {
            SettingsStore.getInstance().setNoticeMessage(before);
        }
    }
}

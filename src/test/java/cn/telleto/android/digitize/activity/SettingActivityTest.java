package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab: the update check asks the stand-in, which holds no newer version; the
 * quick-search switch posts the notification that opens the quick search bar, whose search box
 * opens the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInJobs {

    @Before
    public void quickSearchOff() {
        SettingsStore.getInstance().setShowQuickSearch(false);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static BottomTabActivity settingsTab() throws InterruptedException {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        tabs.findViewById(R.id.bottom_layout4).performClick();
        settle();
        return tabs;
    }

    @Test
    public void theUpdateCheckReportsTheInstalledVersionUpToDate() throws Exception {
        SettingsStore.getInstance().setIsNewVersion(true);
        BottomTabActivity tabs = settingsTab();
        int before = server.requests().size();

        tabs.findViewById(R.id.setting_software_update).performClick();
        settle();

        assertEquals("/update.php", server.requests().get(before).path);
        assertEquals("当前版本 " + AppInfo.getVersionName() + " 已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsStore.getInstance().isNewVersion());
    }

    @Test
    public void theQuickSearchSwitchPostsTheNotificationThatOpensTheQuickSearchBar() throws Exception {
        BottomTabActivity tabs = settingsTab();
        View slip = tabs.findViewById(R.id.setting_notification).findViewById(R.id.setting_item_complex_slip_button);
        long now = SystemClock.uptimeMillis();
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10000, 0, 0));

        assertTrue(SettingsStore.getInstance().isShowQuickSearch());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification quickSearch = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notification_quick_search), shadowOf(quickSearch).getContentText().toString());

        Intent opened = shadowOf(quickSearch.contentIntent).getSavedIntent();
        assertEquals(QuickSearchActivity.class.getName(), opened.getComponent().getClassName());
        QuickSearchActivity bar = Robolectric.buildActivity(QuickSearchActivity.class, opened).setup().get();
        bar.findViewById(R.id.searchText).performClick();
        Intent search = shadowOf(bar).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), search.getComponent().getClassName());
        assertNull(search.getStringExtra("extra_search_key"));
        assertTrue(search.getBooleanExtra("extra_show_search_title", false));
        assertTrue(search.getBooleanExtra("extra_quick_search", false));

        // and off again: the notification goes
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(SettingsStore.getInstance().isShowQuickSearch());
        assertNull(shadowOf(notifications).getNotification(1));
    }
}

package cn.telleto.android.digitize.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.telleto.android.digitize.activity.QuickSearchActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quick-search notification uses id 1, the same id both to post and to cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchNotificationTest {

    @Test
    public void theQuickSearchNotificationOpensQuickSearchAndIsRemovedWhenSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Showing with true posts the notification; showing with false cancels it.
        QuickSearchNotification.show(app, true);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.notification_quick_search), shadowOf(shown).getContentText().toString());
        // The content intent targets QuickSearchActivity, so a tap opens quick search.
        assertEquals(QuickSearchActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Switching off removes the notification rather than replacing it.
        QuickSearchNotification.show(app, false);
        assertNull(shadowOf(manager).getNotification(1));
    }
}

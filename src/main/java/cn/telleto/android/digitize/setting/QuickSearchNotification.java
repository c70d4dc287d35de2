/*
 * Shows a notification whose tap opens QuickSearchActivity when on is true, and cancels it by the
 * same id 1 when on is false.
 */
package cn.telleto.android.digitize.setting;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import c.a.a.a.client.NotificationHelper;
import cn.telleto.android.digitize.activity.QuickSearchActivity;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class QuickSearchNotification {
    public static void show(Context context, boolean on) {
        if (on) {
            NotificationHelper notificationHelper = NotificationHelper.getInstance();

            // The off branch cancels id 1, so these two values must stay equal.
            int notificationId = 1;
            Intent intent = new Intent(context, QuickSearchActivity.class);
            // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 0 and
            // updates its extras, so repeated calls do not pile up separate intents.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationHelper.showNotification(notificationId, pendingIntent, context.getString(R.string.app_name), context.getString(cn.telleto.android.digitize.hdlg_ryfylm.R.string.notification_quick_search), "", cn.telleto.android.digitize.hdlg_ryfylm.R.drawable.app_icon_new, cn.telleto.android.digitize.hdlg_ryfylm.R.drawable.app_icon_new);
        }
        else {
            // Cancelling goes straight through the system NotificationManager, using the same id
            // 1.
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1);
        }
    }
}

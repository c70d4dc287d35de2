package cn.telleto.android.digitize.tools;

import android.content.Context;

import c.a.a.a.client.NotificationHelper;
import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

/**
 * The study reminder notification; a tap opens the app.
 */
public class ReminderNotifier {
    /**
     * This must differ from other notification ids of the app, or the notifications replace each
     * other.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * Shows how many words are due for review. Posting again replaces the earlier reminder.
     */
    public static void show(int count, Context context) {
        String title = context.getString(R.string.app_name);
        // count fills the format argument of the review-words string.
        String text = context.getString(R.string.notification_review_words, count);
        NotificationHelper.getInstance().showActivityNotification(NOTIFICATION_ID, title, text, "",
                R.drawable.app_icon_new, R.drawable.app_icon_new, StartActivity.class);
    }
}

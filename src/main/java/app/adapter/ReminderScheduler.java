/*
 * Schedules two daily repeating wake-up alarms to RemindReceiver, an open alarm and a close alarm,
 * from the notify-time setting, after cancelling any earlier pair. Nothing changes when study
 * notifications are off, and any failure is logged rather than thrown.
 */
package app.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.telleto.android.digitize.receiver.RemindReceiver;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

public class ReminderScheduler {

    private static final String TAG = "NotificationTaskBusiness";

	public static void scheduleReminders(Context context) {
        if (!SettingsStore.getInstance().isOpenStudyNotify()) {
			return;
		}
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, RemindReceiver.class);
            alarmIntent.setAction("cn.telleto.android.digitize.hdlg_ryfylm.receiver.RemindReceiver");
            // Request codes 1 and 2 keep the two PendingIntents distinct although they share one
            // Intent; cancelling both first means a repeat call replaces the alarms instead of
            // adding more.
            PendingIntent openAlarm = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(openAlarm);
            PendingIntent closeAlarm = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(closeAlarm);

            String notifyTime = SettingsStore.getInstance().getNotifyTime();
            // The setting is read as "open-close"; a value without '-' throws on index 1, which is
            // caught after the old alarms were already cancelled.
            long openTime = StringTool.parseTodayTime(notifyTime.split("-")[0]);
            long closeTime = StringTool.parseTodayTime(notifyTime.split("-")[1]);

            long today = System.currentTimeMillis();
            // Moves any time already passed to tomorrow. Past open but before close shifts only
            // open, so close still fires today; past both shifts both by one day.
            if (today >= openTime) {
                if (today >= closeTime) {
                    openTime += AlarmManager.INTERVAL_DAY;
                    closeTime += AlarmManager.INTERVAL_DAY;
                } else {
                    openTime += AlarmManager.INTERVAL_DAY;
                }
            }

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, openTime, AlarmManager.INTERVAL_DAY, openAlarm);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, closeTime, AlarmManager.INTERVAL_DAY, closeAlarm);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
	}

}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.view.WheelView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * Study reminders: the switch and the time window on NotifySettingActivity set two daily alarms;
 * when one goes off with words due in the plan, RemindReceiver posts the reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingActivityTest extends StandInJobs {

    @Before
    public void aWordInThePlanAndRemindersOff() throws Exception {
        // as StartActivity does once the policy is agreed to
        SettingsStore.getInstance().setOpenStudyNotify(false);
        SettingsStore.getInstance().setNotifyTime("");

        // looked up, kept in the history and put in the plan of a reader who is not signed in
        WordDetail apple = DataBusiness.queryWordByKey("apple", false, "");
        assertTrue(MemoDao.saveHistory(apple.getMemoItem()));
        // The word is marked with the colour of the plan for a reader who is not signed in, under
        // uid "0".
        MemoDao.markWordInTable(apple.getDictionaryId(), MemoListHelper.getOrCreatePlan(null).getColorHex(), "0");
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void remindersTurnedOnWithATimeWindowRemindOfTheDueWords() throws Exception {
        ActivityController<NotifySettingActivity> controller = Robolectric.buildActivity(NotifySettingActivity.class).setup();
        NotifySettingActivity screen = controller.get();
        View timeRow = screen.findViewById(R.id.notify_time_view);
        // The time row is hidden while reminders are off.
        assertEquals(View.GONE, timeRow.getVisibility());

        slide(screen.findViewById(R.id.open_notify), true);
        assertTrue(SettingsStore.getInstance().isOpenStudyNotify());
        assertEquals(View.VISIBLE, timeRow.getVisibility());

        timeRow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming without turning the wheels takes the window 09:00-21:00.
        dialog.findViewById(R.id.btn_num_ok).performClick();
        assertEquals("09:00-21:00", SettingsStore.getInstance().getNotifyTime());
        assertEquals("09:00-21:00", ((TextView) screen.findViewById(R.id.notify_time_text_view)).getText().toString());
        // One alarm is set for the start of the window and one for its end.
        assertEquals(2, alarms().size());

        // the reader leaves the app; later the start-of-window alarm goes off
        controller.pause().stop().destroy();
        alarms().get(0).operation.send();
        // Idling lets the receiver run on the main looper and post the reminder.
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder is posted under id 2.
        Notification reminder = shadowOf(notifications()).getNotification(2);
        // The count is 1 because the plan holds only "apple".
        assertEquals("你有1个单词需要复习", shadowOf(reminder).getContentText().toString());
    }

    @Test
    public void aWindowEndingBeforeItStartsIsRefusedAndSetsNoAlarm() {
        SettingsStore.getInstance().setOpenStudyNotify(true);
        NotifySettingActivity screen = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        screen.findViewById(R.id.notify_time_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the start wheel turned to 22:00, the end wheel to 08:00
        ((WheelView) dialog.findViewById(R.id.country1)).setCurrentItem(1073741808 + 21);
        ((WheelView) dialog.findViewById(R.id.country2)).setCurrentItem(1073741808 + 7);
        dialog.findViewById(R.id.btn_num_ok).performClick();

        // The refused window keeps the dialog open and leaves the stored window as it was.
        assertTrue(dialog.isShowing());
        assertEquals("09:00-21:00", SettingsStore.getInstance().getNotifyTime());
        // A refused window sets no alarm.
        assertTrue(alarms().isEmpty());
    }
}

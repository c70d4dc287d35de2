package cn.telleto.android.digitize.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.account.AccountInfo;
import app.dao.MemoDao;
import app.dao.UserDao;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.ReminderNotifier;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;

/**
 * 定时提示
 *
 */
public class RemindReceiver extends BroadcastReceiver{
	 private static final String TAG = RemindReceiver.class.getSimpleName();
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        SettingsStore store = SettingsStore.getInstance();
	        boolean isOpenStudyNotify = store.isOpenStudyNotify();
	        Logger.debug(TAG, "onReceive");
	        // Nothing is done unless study reminders are switched on in settings.
	        if (isOpenStudyNotify) {
	        	// uid stays null when no user is active and is passed to the review count as is.
	        	String uid = null;
                AccountInfo account = UserDao.getActiveUser();
                if (account != null) {
                    uid = account.uid;
                }
	            store.setAppStartTime(SystemClock.elapsedRealtime());
	            long now = System.currentTimeMillis();
	            long serverTime = store.getServerTime();
	            // The stored server time only moves forward: a value behind the device clock is
	            // raised to now.
	            if (serverTime < now) {
	                store.setServerTime(now);
	            }
	            
	            int count = MemoDao.countNeededToReview(uid, StringTool.getCurrentTime());
	            Logger.debug("Receiver","count = "+count);
	            if (count > 0) {
	            	// The reminder notification is shown only when there is no current activity.
	            	if(DigitizeApplication.getInstance().getCurrentActivity() == null){
                        ReminderNotifier.show(count, DigitizeApplication.getInstance().getApplicationContext());
                    }
	            }
	        }
	    }
}

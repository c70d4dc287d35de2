/*
 * Runs the app's startup sequence: it compares the stored version code with the running one to
 * reset upgrade-related settings, installs the crash handler, records start and clock times, and
 * rebuilds directories, tables, expired sounds and reminders only when needed. Cleanup and
 * dictionary loading run on every call, after everything else.
 */
package cn.telleto.android.digitize.app;

import android.content.Context;
import android.os.SystemClock;

import app.adapter.ReminderScheduler;
import app.cleanup.ReflectiveCleaner;
import app.res.DatabaseHolder;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.SoundPreferences;
import cn.telleto.android.digitize.tools.StringTool;

public class AppInitializer {
    private static final String TAG = "b";

    /**
     * Synchronized on the class, so overlapping calls run one after another and never interleave
     * the settings updates.
     */
    public static synchronized void initApplication(Context context, boolean forceRefresh) {
        Logger.info(TAG, "initApplication");

        SettingsStore cachedPrefs = SettingsStore.getInstance();
        int previousVersion = cachedPrefs.getVersionCode();
        int currentVersion = AppInfo.getVersionCode();

        // On an upgrade, for example stored 30 and running 31, log sending is re-enabled and the
        // stored CikuMd5 value is cleared.
        if (previousVersion < currentVersion) {
            cachedPrefs.setSendLogVer("");
            cachedPrefs.setIsSendLog(true);

            cachedPrefs.setIsNewVersion(false);

            cachedPrefs.setCikuMd5("");
        }

        CrashHandler.getInstance().init(context);

        cachedPrefs.setAppStartTime(SystemClock.elapsedRealtime());

        long systemNow = System.currentTimeMillis();
        // The stored server time is only ever raised to the device clock, never lowered.
        if (cachedPrefs.getServerTime() < systemNow) {
            cachedPrefs.setServerTime(systemNow);
        }

        // The rebuild runs when forced, after an upgrade, or while either init flag is still
        // unset.
        boolean needReinitResources = forceRefresh || previousVersion < currentVersion || !cachedPrefs.isHasSdkDetailInit() || !cachedPrefs.isHasSdkStart();
        if (needReinitResources) {
            FileStorage.createDirs();
            DatabaseHolder.initAllTables();
            SoundPreferences.getInstance().removeExpired();

            ReminderScheduler.scheduleReminders(context);
        }

        // Upgrades from versions before 31 remove the old downloaded dictionary files
        if (previousVersion != 0 && previousVersion < 31) {
            if (!StringTool.isEmptyString("")) {
                String currentDownload = FileStorage.getDownloadDir() + ".dict";
                if (FileStorage.fileExists(currentDownload)) {
                    FileStorage.deletePath(currentDownload);
                }
            }

            if (!StringTool.isEmptyString("hdlg_ryfylm")) {
                String currentData = FileStorage.getDownloadDir() + "hdlg_ryfylm.dict";
                if (FileStorage.fileExists(currentData)) {
                    FileStorage.deletePath(currentData);
                }
            }
        }

        // Set even when no rebuild ran, so later unforced calls on the same version skip it.
        cachedPrefs.setHasSdkDetailInit(true);
        cachedPrefs.setHasSdkStart(true);

        ReflectiveCleaner.runCleanup();
        DictionaryManager.getInstance().load();
    }
}

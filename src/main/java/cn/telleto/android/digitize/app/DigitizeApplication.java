package cn.telleto.android.digitize.app;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;

import app.dao.UserDao;
import app.account.AccountInfo;
import app.service.HttpTask;

import cn.telleto.android.digitize.activity.BottomTabActivity;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.download.DownloadManager;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.receiver.NetChangeReceiver;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.log.listener.onWelderexLogListener;
import com.welderex.network.api.WelderexNetworkApi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application: holds the state the screens hand to each other (running pack downloads, the
 * memo list, the tab to scroll to), the phonetic-symbol typeface, the visible activity, and
 * starts the logger, the network layer and the start-up requests once the user has accepted the
 * policy (StartActivity calls initSdks and the request methods).
 */
public class DigitizeApplication extends Application {
    private static final String TAG = "DigitizeApplication";

    /** The app id the maker's services know this app by, as the policy and pay calls send it. */
    private static final String ACCOUNT_TYPE = "12001";

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static DigitizeApplication instance = null;

    /** Running pack downloads by package name; exitApp removes from it while iterating. */
    private Map<String, DownloadManager> downloadTasks = new ConcurrentHashMap<String, DownloadManager>();

    /** Set while a pack download runs, so a second one is not started. */
    private boolean appReady = false;

    private Typeface symbolTypeface = null;
    private boolean symbolTypefaceLoaded = false;

    private List<MemoWord> memoList = null;

    /** Position MemoWordActivity scrolls to when it resumes; -1 means none. */
    private int tabIndex = -1;

    /** Set when the memo list changed elsewhere and has to be reloaded. */
    private boolean bootCompleted = false;

    private BottomTabActivity bottomTab = null;

    private Activity currentActivity = null;

    private boolean sdksReady = false;

    public static DigitizeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the pausing activity is still the recorded one, so a pause that
                // arrives after the next activity resumed leaves the newer one in place.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Starts the file logger (its uploads go out as log tasks), configures the network layer
     * with the client id, the app's ids from the manifest meta-data and the HTTPDNS account, and
     * registers the receiver that stops downloads when the network goes away. Runs once.
     */
    public synchronized void initSdks() {
        // Together with synchronized, this makes concurrent or repeated calls return without a
        // second logger setup or a second receiver.
        if (sdksReady) {
            return;
        }
        String cid = URLFactory.getCid();
        // FileLogger reads these as: console echo off, the client id for uploaded logs, info,
        // verbose, notice, error, fatal and warn on, debug off, no time offset, no periodic upload.
        WelderexLogApi.init(this, false, cid, true, true, true, true, true, false, true, 0L, false,
                new onWelderexLogListener() {
                    @Override
                    public void uploadLogData(String logData, List<String> logDataList) {
                        // Each upload batch becomes one HttpTask of type 44, with the log text as
                        // its argument.
                        new HttpTask(44, null, null).executeTask(logData);
                    }
                });
        WelderexNetworkApi.Companion.init(this, cid, ACCOUNT_TYPE, AppMetaData.getApkId(),
                AppMetaData.getSoftId(), "YOUR_ALI_APP_ID", "YOUR_ALI_APP_SECRET", 0L, 15000);
        // No reference to the receiver is kept, so it stays registered for the life of the
        // process; sdksReady stops a second one from being registered.
        registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Set only after every step has returned, so if a step throws, the next call runs the
        // whole setup again.
        sdksReady = true;
        Logger.info(TAG, "sdks ready");
    }

    /** Uploads the pending log records. */
    public void requestStatistics() {
        WelderexLogApi.uploadLog();
    }

    /** Syncs the memo words of the signed-in user; nothing without one. */
    public void requestDictSync() {
        AccountInfo account = UserDao.getActiveUser();
        if (account != null) {
            new HttpTask(14, new Object[]{account.uid, account.auth}, null).executeTask("");
        }
    }

    public void requestConfig() {
        new HttpTask(33, null, null).executeTask("");
    }

    public void requestUserInfo() {
        new HttpTask(34, null, null).executeTask("");
    }

    /** Server time, time gap and the user's ip, from the update service's answer. */
    public void requestSettings() {
        // The current time in milliseconds goes along as the request's only argument.
        new HttpTask(13, new Object[]{System.currentTimeMillis()}, null).executeTask(URLFactory.getUpdateUrl());
    }

    /** Update check when the tabs open; no screen listens for its answer. */
    public void checkForUpdate() {
        new HttpTask(35, new Object[]{System.currentTimeMillis()}, null).executeTask(URLFactory.getUpdateUrl());
    }

    public Map<String, DownloadManager> getDownloadTasks() {
        return downloadTasks;
    }

    public void setDownloadTasks(Map<String, DownloadManager> tasks) {
        // null empties the current map instead of replacing it, so the field is never null and
        // holders of the old reference see it emptied.
        if (tasks == null) {
            downloadTasks.clear();
        } else {
            downloadTasks = tasks;
        }
    }

    public boolean isAppReady() {
        return appReady;
    }

    public void setAppReady(boolean ready) {
        appReady = ready;
    }

    /**
     * The phonetic-symbol font from the assets, loaded on first use; null when it is missing.
     */
    public synchronized Typeface getSymbolTypeface() {
        if (!symbolTypefaceLoaded) {
            // The flag is set before the attempt, so a missing font is tried only once and later
            // calls return null without touching the assets.
            symbolTypefaceLoaded = true;
            try {
                symbolTypeface = Typeface.createFromAsset(getAssets(), "fonts/symbol.ttf");
            } catch (Exception e) {
                Logger.error(TAG, e);
                symbolTypeface = null;
            }
        }
        return symbolTypeface;
    }

    /** Releases the loaded dictionary, so it is read again on the next lookup. */
    public void clearDictionaries() {
        DictionaryManager.getInstance().clearAll();
    }

    public List<MemoWord> getMemoList() {
        return memoList;
    }

    public void setMemoList(List<MemoWord> list) {
        memoList = list;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        tabIndex = index;
    }

    public boolean isBootCompleted() {
        return bootCompleted;
    }

    public void setBootCompleted(boolean completed) {
        bootCompleted = completed;
    }

    public void setBottomTab(BottomTabActivity activity) {
        bottomTab = activity;
    }

    /** The activity in the foreground, or null when none is. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Forgets the state the screens left here; called when the user quits. */
    public void resetState() {
        // The map object is kept and only emptied. The typeface, the current activity and
        // sdksReady are left as they are, so the SDKs stay initialised.
        downloadTasks.clear();
        appReady = false;
        memoList = null;
        tabIndex = -1;
        bootCompleted = false;
        bottomTab = null;
    }
}

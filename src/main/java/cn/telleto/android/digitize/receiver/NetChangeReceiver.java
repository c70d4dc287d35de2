package cn.telleto.android.digitize.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import c.a.a.a.client.ActivityStack;
import app.service.NetworkSpeedChecker;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.download.DownloadManager;
import cn.telleto.android.digitize.tools.ToastHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * 网络状态监听类，当网络状态发生改变时，如果没有网络，会停止下载并进行相关提示
 */
public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // reset runs on every connectivity broadcast, before the null checks, so it happens even
        // when the rest is skipped.
        NetworkSpeedChecker.getInstance().reset();
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null || intent == null)
            return;
        // The device counts as online only if there is an active network and the broadcast does
        // not report no connectivity; otherwise downloads are cancelled.
        if (conn.getActiveNetworkInfo() != null && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
            ToastHelper.getInstance().dismissDialog();
        else {
            // 先停所有下载，再提示
            // 停止下载并清除所有下载任务
            cancelDownloads();

            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity == null)
                return;
            ToastHelper.getInstance().showNetworkSettingDialog(activity);
        }
    }

    /**
     * Marks the app as not ready, then stops and removes every download task with a non-null
     * manager; entries with null managers stay in the map.
     */
    private void cancelDownloads() {
        DigitizeApplication.getInstance().setAppReady(false);
        Map<String, DownloadManager> downloadTasks = DigitizeApplication.getInstance().getDownloadTasks();
        int size = downloadTasks.size();
        if (size > 0) {
            Iterator<Map.Entry<String, DownloadManager>> it = downloadTasks.entrySet().iterator();
            while (it.hasNext()) {
                DownloadManager manager = it.next().getValue();
                if (manager != null) {
                    manager.stop();
                    // Removal goes through the iterator, so the map is not changed behind the
                    // loop's back, which would throw ConcurrentModificationException.
                    it.remove();
                }
            }
        }
    }
}

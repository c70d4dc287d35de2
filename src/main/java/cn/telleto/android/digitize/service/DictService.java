package cn.telleto.android.digitize.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.ApkDownloader;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.File;

public class DictService extends Service implements DownloadCallback {

    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private ApkDownloader downloader = null;
    private boolean downloading = false;
    private String apkPath = null;

    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    int progress = msg.arg1;
                    notification.contentView.setProgressBar(R.id.notification_pb, 100, progress, false);
                    notification.contentView.setTextViewText(R.id.notification_tv2, msg.arg1 + "%");
                    notificationManager.notify(17, notification);
                    if (progress == 100) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(new File(apkPath));
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);
                        stopSelf();
                    }
                } catch (Exception e) {
                    Logger.error("DictService", e);
                }
                break;
            default:
                break;
            }

        }
    };

    private void startDownload(final String apkUrl) {
        Logger.info("DictService", "downLoad_Dict()");
        downloading = true;
        notification = new Notification(R.drawable.down, getString(R.string.notification_download_start), System.currentTimeMillis());
        notification.icon = R.drawable.down;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        RemoteViews remoteViews = new RemoteViews(getApplication().getPackageName(), R.layout.dict_download_view);
        notification.contentView = remoteViews;
        notification.contentView.setProgressBar(R.id.notification_pb, 100, 0, false);
        notification.contentView.setTextViewText(R.id.notification_tv1,
                getString(R.string.app_name));
        notification.contentView.setTextViewText(R.id.notification_tv2, "0%");
        Intent intent = new Intent("cn.telleto.android.digitize.hdlg_ryfylm.receiver.DownLoadBroadcastReceiver");
        intent.putExtra("hdlg_ryfylm_ID", "hdlg_ryfylm_service_id");
        PendingIntent dismissIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        notification.contentView.setOnClickPendingIntent(R.id.cancel_down, dismissIntent);
        notification.contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
        notificationManager.notify(17, notification);
        downloader = new ApkDownloader();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileStorage.deletePath(apkPath);
                downloader.download(DictService.this, apkUrl, FileStorage.getRootDir(), "hdlg_ryfylm.apk");
            }
        }).start();

        new Thread(new Runnable() {

            @Override
            public void run() {
                int offset = 0;
                int progress = 0;
                do {
                    // 找到当前的位置
                    progress = downloader.getProgress();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Logger.error("DictService", e);
                    }
                    if (offset + 2 < progress || progress == 100) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = progress;
                        progressHandler.sendMessage(msg);
                        offset = progress;
                    }
                } while (progress < 100 && downloading);

            }
        }).start();
    }

    @Override
    public void cleanup() {
        FileStorage.deletePath(apkPath);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        Logger.info("DictService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("DictService", "onDestroy()");
        downloading = false;
        SettingsStore settings = SettingsStore.getInstance();
        if (settings.isDictStopFlag()) {
            settings.setDictStopFlag(false);
            FileStorage.deletePath(apkPath);
        }
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        notificationManager.cancel(17);
        notificationManager = null;
        notification = null;
    }

    /**
     * 使用startService开始服务时，所执行的入口方法
     * 
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("DictService", "onStartCommand()");
        String apkUrl = intent != null ? intent.getStringExtra("extra_apk_url") : null;
        if (!StringTool.isEmptyString(apkUrl)) {
            apkPath = FileStorage.getRootDir() + "hdlg_ryfylm.apk";
            startDownload(apkUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package cn.telleto.android.digitize.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.telleto.android.digitize.tools.Logger;

/**
 * A service that stops itself once no onStartCommand has arrived for 300000 ms (5 minutes).
 */
public class DigitizeSdkService extends Service {

    private static final String TAG = DigitizeSdkService.class.getSimpleName();
    
    private Thread watchdogThread = null;
    private long lastActiveTime = 0L;
    
    /**
     * The first call starts the watchdog thread; later calls only refresh lastActiveTime, which
     * pushes the timeout back.
     */
    private void keepAlive() {
        if (watchdogThread == null) {
            watchdogThread = new Thread() {

                @Override
                public void run() {
                    while (true) {
                        long now = System.currentTimeMillis();
                        long diff = now - lastActiveTime;
                        Logger.info(TAG, "内部线程已运行时间：" + diff + "ms");
                        // Checked every 500 ms, so the service stops within about half a second
                        // after the 5-minute limit.
                        if (diff >= 300000L) {
                            //发现服务长时间内未被唤醒，则终止服务
                            stopSelf();
                            break;
                        } else {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {}
                        }
                    }
                }
            };
            lastActiveTime = System.currentTimeMillis();
            watchdogThread.start();
        } else {
            lastActiveTime = System.currentTimeMillis();
        }
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy()");
        // Clearing the reference lets a later onStartCommand start a new watchdog.
        watchdogThread = null;
    }

    /**
     * 使用startService开始服务时，所执行的入口方法
     * 
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand()");
        keepAlive();
        //返回START_NOT_STICKY，保证了服务不会被系统自动重启
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

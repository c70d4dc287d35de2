/*
 * Runs the launch splash screen. onCreate shows a cached or default start image, reads the stored
 * and the installed version codes, and waits for the user-policy dialog. After agreement, the
 * main-thread handler starts a worker that initializes SDKs and the application, and that worker
 * posts the next message no sooner than 3 seconds after it began. The handler then requests server
 * data when the versions match and opens either guidance or the home tabs before finishing. Back
 * is ignored throughout.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.telleto.android.digitize.app.AppInitializer;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.setting.QuickSearchNotification;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.BitmapUtil;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;

import com.welderex.policy.api.WelderexUserPolicyApi;
import com.welderex.policy.listener.OnWelderexPolicyAuthListener;

public class StartActivity extends BaseActivity {
    private static final String TAG = "StartActivity";
    /**
     * Stored version code; it is compared with currentVersion in both prepareData and
     * startNextPage.
     */
    private int savedVersion = 0;
    private int currentVersion = 0;
    private ImageView splashImageView;
    /**
     * Written and read only inside DataPrepareThread, to measure how long initialization took.
     */
    private long startTime2 = 0;

    /**
     * 加载启动图片
     */
    private Bitmap loadSplashBitmap(){
        // Returns a scaled cached image only when the stored time window contains now. Outside the
        // window the file is deleted. Any failure gives null, and initSplashImage then falls back
        // to the bundled drawable.
        Bitmap bitmap=null;
        try {
            String url = SettingsStore.getInstance().getStartImageUrl();
            // "start:end" in seconds
            String times = SettingsStore.getInstance().getStartImageTime();
            String path = FileStorage.getTypedPath(StringTool.md5String(url), 2);
            long startTime = -1, endTime = -1;
            int index = times.indexOf(":");
            // For example "100:200" gives startTime 100 and endTime 200. Without a colon both stay
            // -1, and no image is used.
            if (!StringTool.isEmptyString(times) && index != -1) {
                startTime = Long.parseLong(times.substring(0, index));
                endTime = Long.parseLong(times.substring(index + 1));
            }
            if (!StringTool.isEmptyString(path) && startTime != -1 && endTime != -1) {
                // Converted to seconds so it can be compared with the stored window.
                long now = TimeUtils.getCurrentTime() / 1000;
                if (now >= startTime && now <= endTime) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float scaleX, scaleY;
                    Pair<Integer, Integer> size = BitmapUtil.getImageSize(path);
                    scaleX = Float.valueOf(dm.widthPixels) / (float) (size.first);
                    scaleY = Float.valueOf(dm.heightPixels) / (float) (size.second);
                    // Takes the smaller ratio so the whole image fits on screen with its aspect
                    // kept. For example, on a 1080x1920 screen a 540x1280 image gives 2.0 and 1.5,
                    // so 1.5 scales it to 810x1920.
                    float scale = scaleX > scaleY ? scaleY : scaleX;
                    bitmap = BitmapUtil.decodeFile(path);
                    bitmap = BitmapUtil.scaleBitmap(bitmap, scale);
                } else {
                    // An expired or not-yet-valid image is removed, and bitmap stays null.
                    FileStorage.deletePath(path);
                }
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }
        return bitmap;
    }

    private void initSplashImage() {
        splashImageView = (ImageView) findViewById(R.id.startImageView);
        Bitmap bitmap=loadSplashBitmap();
        if(bitmap!=null){
            splashImageView.setImageBitmap(bitmap);
        }else{
            splashImageView.setImageResource(R.drawable.image_start);
        }
    }

    /**
     * 准备数据
     */
    private void prepareData() {
        Logger.debug(TAG, "prepareStart");
        // Server requests run only when the stored and installed versions match, so an upgrade
        // launch skips them. The quick-search notification is shown from the stored setting either
        // way.
        if (savedVersion == currentVersion) {
            DigitizeApplication.getInstance().requestStatistics();
            DigitizeApplication.getInstance().requestDictSync();
            DigitizeApplication.getInstance().requestConfig();
            DigitizeApplication.getInstance().requestUserInfo();
            DigitizeApplication.getInstance().requestSettings();
        }
        QuickSearchNotification.show(getApplicationContext(), SettingsStore.getInstance().isShowQuickSearch());
    }

    /**
     * 启动首页
     */
    private void startNextPage() {
        Logger.debug(TAG, "startBottomTab");
        Intent intent = new Intent();
        // An upgrade (stored below installed) opens guidance with showImage true. Otherwise the
        // home tabs open with CLEAR_TOP. finish removes this screen so Back cannot return to it.
        if (savedVersion < currentVersion) {
            intent.putExtra("showImage", true);
            intent.setClass(StartActivity.this, UserGuidanceActivity.class);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("forHome", true);
            intent.setClass(StartActivity.this, BottomTabActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread. Message 0 comes from
     * policy agreement, and 1 comes from the worker once initialization and the minimum delay are
     * done.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Logger.debug(TAG, "开始准备数据");
                    new DataPrepareThread().start();
                    break;
                case 1:
                    Logger.debug(TAG, "准备数据结束");
                    prepareData();
                    startNextPage();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start);
        initSplashImage();
        Logger.debug(TAG, "开始启动页面");
        savedVersion = SettingsStore.getInstance().getVersionCode();
        currentVersion = AppInfo.getVersionCode();
        // Nothing else starts until the agree callback posts message 0.
        WelderexUserPolicyApi.showUserPolicyTermsConfirmDialog(this, String.valueOf(12001), null,
                new OnWelderexPolicyAuthListener() {
                    @Override
                    public void onAgreePotocol() {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns before super.onKeyDown, so Back gets no default handling while the splash is
        // shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class DataPrepareThread extends Thread {
        @Override
        public void run() {
            super.run();
            startTime2 = TimeUtils.getCurrentTime();
            DigitizeApplication.getInstance().initSdks();
            AppInitializer.initApplication(StartActivity.this, true);
            long endTime = TimeUtils.getCurrentTime();
            // keep the start page on screen for at least 3 seconds
            if (endTime - startTime2 >= 3000L) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessageDelayed(1, startTime2 + 3000L - endTime);
            }
        }
    }
}

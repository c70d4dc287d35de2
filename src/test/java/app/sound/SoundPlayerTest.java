package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.res.DatabaseHolder;

import cn.telleto.android.digitize.activity.NetworkSettingActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.view.LoadingDialog;

import com.welderex.network.api.WelderexNetworkApi;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.StandInServer;

/** A word's sound played from a screen for a user who has not bought, fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database key is built from device values; the test device has no Android id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DatabaseHolder.initAllTables();
        // as the app's start does: its folders, its logger and network ids
        FileStorage.createDirs();
        ((DigitizeApplication) app).initSdks();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
        MemoDao.close();
        DictDao.close();
        UserDao.closeDatabase();
    }

    private long soundRequests() {
        return server.requests().stream().filter(r -> r.path.endsWith(".mp3")).count();
    }

    /** Runs the fetch (a background task) and the playback until the player is done. */
    private static void settle(SoundPlayer player) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (i > 5 && !player.isRequesting()) {
                return;
            }
        }
    }

    @Test
    public void aWordsSoundIsFetchedAndPlayedOnceThenOffersTheBuyDialog() throws Exception {
        NetworkSettingActivity screen = Robolectric.buildActivity(NetworkSettingActivity.class).setup().get();
        screen.loadNamedImage("book", "10002_uk", "j");
        settle(screen.getImageLoader());
        assertEquals(1, soundRequests());

        // The finished play used the free play of the day: the same sound is not fetched again.
        screen.loadNamedImage("book", "10002_uk", "j");
        settle(screen.getImageLoader());
        assertEquals(1, soundRequests());
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertFalse(buy instanceof LoadingDialog);
        // the reader closes it with Back
        buy.cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

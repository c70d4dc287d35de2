package cn.telleto.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.res.DatabaseHolder;

import cn.telleto.android.digitize.activity.PronTrainDetailActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.FileStorage;

import com.welderex.network.api.WelderexNetworkApi;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

/** The page of a pronunciation lesson calls the app through the "telleto" bridge, as its script does. */
@RunWith(RobolectricTestRunner.class)
public class DictWebViewTest {

    private Application app;
    private StandInServer server;
    private PronTrainDetailActivity lesson;
    private ShadowWebView page;
    private DictWebView bridge;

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

        Intent intent = new Intent(app, PronTrainDetailActivity.class)
                .putExtra("extra_pron_type", "vowel").putExtra("extra_pron_key", "1");
        lesson = Robolectric.buildActivity(PronTrainDetailActivity.class, intent).setup().get();
        page = shadowOf((WebView) lesson.findViewById(R.id.webview));
        bridge = (DictWebView) page.getJavascriptInterface("telleto");
    }

    @After
    public void tearDown() {
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
        MemoDao.close();
        DictDao.close();
        UserDao.closeDatabase();
    }

    /** The argument of the last "javascript:name(...)" the app loaded into the page. */
    private JSONObject lastCall(String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String url = page.getLastLoadedUrl();
        String prefix = "javascript:" + name + "(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    @Test
    public void thePageGetsATokenForTheValueItSends() throws Exception {
        bridge.getToken("{\"value\":\"v42\",\"successCallback\":\"onToken\"}");
        byte[] digest = MessageDigest.getInstance("MD5").digest((AppMetaData.getSoftId() + "v42").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), lastCall("onToken").getString("token"));
    }

    @Test
    public void thePageOpensAnotherLesson() {
        bridge.nativeJump("{\"jump_type\":\"pron\",\"pron_type\":\"consonant\",\"pron_key\":\"7\"}");
        Intent next = shadowOf(lesson).getNextStartedActivity();
        assertEquals(PronTrainDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("consonant", next.getStringExtra("extra_pron_type"));
        assertEquals("7", next.getStringExtra("extra_pron_key"));
    }

    @Test
    public void thePagePlaysAWordsSoundAndHearsWhenItStartsAndEnds() throws Exception {
        bridge.playSound("{\"key\":\"river\",\"scode\":\"10003_uk\",\"lang\":\"j\","
                + "\"startPlaySound\":\"onStart\",\"endPlaySound\":\"onEnd\"}");
        Set<String> calls = new LinkedHashSet<>();
        for (int i = 0; i < 100 && calls.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String url = page.getLastLoadedUrl();
            if (url != null && url.startsWith("javascript:")) {
                calls.add(url.substring("javascript:".length(), url.indexOf('(')));
            }
        }
        assertEquals("[onStart, onEnd]", calls.toString());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith(".mp3")));
    }
}

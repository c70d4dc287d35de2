package cn.telleto.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.telleto.android.digitize.activity.PronTrainDetailActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.FileStorage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInSetUp;

/** The page of a pronunciation lesson calls the app through the "telleto" bridge, as its script does. */
@RunWith(RobolectricTestRunner.class)
public class DictWebViewTest extends StandInSetUp {

    private PronTrainDetailActivity lesson;
    private ShadowWebView page;
    private DictWebView bridge;

    @Before
    public void setUp() throws Exception {
        // as the app's start does: its folders
        FileStorage.createDirs();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        Intent intent = new Intent(app, PronTrainDetailActivity.class)
                .putExtra("extra_pron_type", "vowel").putExtra("extra_pron_key", "1");
        lesson = Robolectric.buildActivity(PronTrainDetailActivity.class, intent).setup().get();
        page = shadowOf((WebView) lesson.findViewById(R.id.webview));
        bridge = (DictWebView) page.getJavascriptInterface("telleto");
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
    public void thePageJumpsToAnotherPageOnTheUiThread() throws Exception {
        String next = server.baseUrl() + "/next.html";
        // the page calls the bridge on a thread of its own, not on the UI thread
        Thread bridgeThread = new Thread(() -> bridge.webJump("{\"url\":\"" + next + "\"}"));
        bridgeThread.start();
        bridgeThread.join();
        assertNotEquals(next, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, page.getLastLoadedUrl());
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

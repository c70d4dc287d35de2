package com.welderex.network.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.telleto.android.digitize.tools.URLFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelderexNetworkApiTest {

    /**
     * Served for any path ending in .mp3; the saved file is compared with it byte for byte.
     */
    private static final byte[] SOUND = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0, 7, 7};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The handler runs on the server's own thread while the test reads this list, so the list must
     * be thread-safe.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    /**
     * The handler reads this on every request, so a test sets it before its first call. It applies
     * to the .mp3 reply too.
     */
    private int status = 200;

    @Before
    public void startServerAndPointTheApiAtIt() throws IOException {
        // Port 0 takes any free loopback port; the real port is read back through getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records the Host header plus the path and query, so the asserts check both where
                // each request went and what it asked for.
                requests.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
                byte[] body = exchange.getRequestURI().getPath().endsWith(".mp3")
                        ? SOUND : "<update><ver>9.9</ver></update>".getBytes("UTF-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // From here on the API sends its requests to this server instead of the hosts named in the
        // URLs.
        WelderexNetworkApi.Companion.setDebugMode(context, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServerAndClearTheDebugHost() {
        WelderexNetworkApi.Companion.setDebugMode(context, "");
        // 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void theUpdateReplyAndASoundFileComeFromTheDebugHost() throws IOException {
        String host = "127.0.0.1:" + server.getAddress().getPort();
        String updateUrl = URLFactory.getUpdateUrl();
        String soundUrl = URLFactory.getAudioUrl("apple", "en1");
        File sound = new File(folder.getRoot(), "apple.mp3");

        // as DataBusiness.checkUpdate and requestSoundFile call them
        assertEquals("<update><ver>9.9</ver></update>",
                WelderexNetworkApi.Companion.requestNetData(context, updateUrl, false, false));
        assertEquals(sound.getPath(), WelderexNetworkApi.Companion.requestNetFile(soundUrl, sound.getPath()));

        assertArrayEquals(SOUND, Files.readAllBytes(sound.toPath()));
        // The path after the production host must reach the debug host unchanged. Index 0 is the
        // update call because the calls run one after another.
        assertEquals(host + updateUrl.substring("https://capi.wordsvc.example".length()), requests.get(0));
        assertEquals(host + soundUrl.substring("https://audio.wordsvc.example".length()), requests.get(1));
        // Neither call sent a retry or any extra request.
        assertEquals(2, requests.size());
    }

    @Test
    public void aFailedRequestGivesNullAndLeavesNoFile() {
        status = 500;
        File sound = new File(folder.getRoot(), "apple.mp3");

        assertNull(WelderexNetworkApi.Companion.requestNetData(context, URLFactory.getUpdateUrl(), false, false));
        assertNull(WelderexNetworkApi.Companion.requestNetFile(URLFactory.getAudioUrl("apple", "en1"), sound.getPath()));

        // A failed download must leave no partial file at the target path.
        assertFalse(sound.exists());
        // The failure is the server's: with no backup addresses each call asks the domain once.
        assertEquals(2, requests.size());
    }
}

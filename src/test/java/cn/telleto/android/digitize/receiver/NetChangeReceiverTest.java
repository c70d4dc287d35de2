package cn.telleto.android.digitize.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.download.DownloadManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Losing the network must end downloads already registered with the application.
 */
@RunWith(RobolectricTestRunner.class)
public class NetChangeReceiverTest {

    @Test
    public void losingTheNetworkStopsAndDropsEveryDownload() {
        DigitizeApplication app = DigitizeApplication.getInstance();
        Map<String, DownloadManager> tasks = new HashMap<String, DownloadManager>();
        // Three tasks, so the receiver has to clear the whole map and not only its first entry.
        tasks.put("pack1", new DownloadManager(app));
        tasks.put("pack2", new DownloadManager(app));
        tasks.put("pack3", new DownloadManager(app));
        app.setDownloadTasks(tasks);
        app.setAppReady(true);

        Intent offline = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true means no network is
        // left.
        offline.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        new NetChangeReceiver().onReceive(app, offline);

        // Every task is removed from the map, not just stopped, and the app leaves its ready
        // state.
        assertTrue(app.getDownloadTasks().isEmpty());
        assertFalse(app.isAppReady());
    }
}

/*
 * Measures how fast each server listed for the current network answers, then reports the timings.
 * startSpeedTest passes a chain of gates: the setting is enabled, no test is running, a network id
 * is known, the time-to-live since the last test has expired, and the server list is not empty. It
 * then starts a SpeedTestThread, which times a download from each server, sends the summary as a
 * GET to URLFactory's speed URL and records the test time. The static network id stays cached
 * until reset recomputes it, and the checking flag keeps a second test from starting while one
 * runs.
 */
package app.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.dao.UserDao;

import app.dictionary.parser.ParserTool;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.URLFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSpeedChecker {

    private static long lastUpdateTime;

    private static HashMap<String, List<String>> cache;

    private static NetworkSpeedChecker instance;

    /**
     * Reused by startSpeedTest once set, so a change of network is seen only after reset.
     */
    private static String cachedNetworkId;

    /**
     * Set at the start of startSpeedTest, and cleared on each early return there or when the
     * thread finishes.
     */
    private boolean checking = false;

    private NetworkSpeedChecker() {
    }

    /**
     * All mobile connections share one id, while Wi-Fi ids include the SSID, so each Wi-Fi network
     * keeps its own server list. Returns null with no context, no connection, another network type
     * or an empty SSID.
     */
    private static String getNetworkId() {
        Context context = DigitizeApplication.getInstance();
        if (context == null) {
            return null;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return null;
        }

        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            return null;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile_network_id";
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            if (StringTool.isEmptyString(ssid)) {
                return null;
            } else {
                return "wifi_" + ssid;
            }
        }

        return null;
    }

    public static NetworkSpeedChecker getInstance() {
        if (instance == null) {
            instance = new NetworkSpeedChecker();
        }
        return instance;
    }

    /**
     * Reads the stored JSON for the network id and returns its "st" array as strings; null when
     * nothing is stored or the JSON cannot be parsed.
     */
    private List<String> fetchServerList(String nid) {
        String info = UserDao.getNetworkMapping(nid);
        if (StringTool.isEmptyString(info)) {
            return null;
        }
        try {
            JSONObject object = ParserTool.parseJsonObject(info);
            if (object == null) {
                return null;
            }
            JSONArray addrs = ParserTool.optArray(object, "st");
            return ParserTool.parseStringList(addrs);
        } catch (Exception e) {
            Logger.error("DigitizeDnsUtil", e);
            return null;
        }
    }

    /**
     * True only for HTTP 200 with a body of at least one byte. The body is read to the end and
     * discarded, so the timing covers the whole download. The connect timeout is five seconds, and
     * any exception yields false.
     */
    private boolean pingUrl(String strUrl) {
        InputStream is = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                int len = 0;
                byte[] buffer = new byte[1024];
                long total = 0;
                while ((len = is.read(buffer)) != -1) {
                    total += len;
                }
                if (total > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("DigitizeDnsUtil", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.error("DigitizeDnsUtil", e);
                }
            }
        }
        return false;
    }

    /**
     * Recomputes the network id, zeroes lastUpdateTime and empties cache when it exists, so the
     * next test looks up servers for the network now active.
     */
    public void reset() {
        cachedNetworkId = getNetworkId();
        lastUpdateTime = 0;
        if (cache != null) {
            cache.clear();
        }
    }

    private class SpeedTestThread extends Thread {
        private List<String> serverList = null;

        public SpeedTestThread(List<String> serverList) {
            this.serverList = serverList;
        }

        @Override
        public void run() {
            Logger.info("DigitizeDnsUtil", "=====开始测速=====");
            StringBuffer sb = new StringBuffer();
            // Entries are joined by underscores: for servers a and b, where a answers in 120 and b
            // fails, the string is a-120_b-e. The number is the difference of two
            // TimeUtils.getCurrentTime readings.
            for (int i = 0; i < serverList.size(); i++) {
                String server = serverList.get(i);
                long startTime = TimeUtils.getCurrentTime();
                if (pingUrl("http://" + server + ".lexicon.example/speed.png")) {
                    sb.append(server).append("-")
                            .append(TimeUtils.getCurrentTime() - startTime);
                } else {
                    sb.append(server).append("-e");
                }
                if (i < serverList.size() - 1) {
                    sb.append("_");
                }
            }
            String reportUrl = URLFactory.getSpeedUrl(sb.toString());
            Logger.info("DigitizeDnsUtil", "发送测速结果：" + reportUrl);
            // The outcome of the report is ignored; the test time is stored in seconds either way,
            // which starts the next time-to-live window.
            pingUrl(reportUrl);
            SettingsStore.getInstance().setLastSttlTime(TimeUtils.getCurrentTime() / 1000);
            // Cleared last, on this thread, so startSpeedTest refuses new tests until the report
            // has been sent.
            checking = false;
        }
    }

    public void startSpeedTest() {
        if (!SettingsStore.getInstance().isDnsEnable()) {
            return;
        }
        if (checking) {
        	return;
        }
        checking = true;
        if (cachedNetworkId == null) {
            cachedNetworkId = getNetworkId();
        }
        if (cachedNetworkId == null) {
            checking = false;
            return;
        }
        // times are in seconds
        if (SettingsStore.getInstance().getLastSttlTime() + SettingsStore.getInstance().getSttlTtl() > TimeUtils.getCurrentTime() / 1000) {
            checking = false;
            return;
        }
        List<String> serverList = fetchServerList(cachedNetworkId);
        if (StringTool.isListEmpty(serverList)) {
            checking = false;
            return;
        }
        // The slow network work runs on its own thread, so startSpeedTest returns at once.
        SpeedTestThread sdtt = new SpeedTestThread(serverList);
        sdtt.start();
    }
}

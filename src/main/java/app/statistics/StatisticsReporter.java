/*
 * Reports usage statistics for the app through a lazily created singleton. flushRecords stores
 * each request in the local database on a new thread. At most once every six hours it uploads all
 * stored records grouped by word, then deletes them and saves the send time. postStatistics wraps
 * a body under a type key, adds client, app, OS and user details, posts it and returns the raw
 * reply. sendLog sends content through an HttpTask and reports only success or failure to its
 * callback.
 */
package app.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import c.a.a.a.client.RequestBodyBuilder;
import app.dao.StatisticsDao;
import app.dao.UserDao;
import app.account.AccountInfo;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;
import c.a.a.a.client.StringCallback;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.contentprovider.SearchInfo;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter {
    private SettingsStore settings = null;

    private Context context;

    private static StatisticsReporter instance = null;

    private HashMap<Long, String> pendingSessions = new HashMap<>();
    private HashMap<Long, String> pendingEvents = new HashMap<>();
    private boolean logEnabled = false;
    private boolean sending = false;

    private SharedPreferences prefs = null;

    private boolean debugEnabled = false;

    private boolean reporting = false;

    private HashMap<Long, String> pendingLogs = new HashMap<>();
    private HashMap<Long, String> pendingExceptions = new HashMap<>();

    private SharedPreferences cachePrefs = null;
    private boolean dirty = false;

    private String breakMessage = "BREAK_MSG";

    private boolean uploading = false;

    /**
     * Settings and the application context are fetched once here and reused by every later call.
     */
    private StatisticsReporter() {
        settings = SettingsStore.getInstance();
        context = DigitizeApplication.getInstance();
        uploading = false;
    }

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static StatisticsReporter getInstance() {
        if (instance == null) instance = new StatisticsReporter();
        return instance;
    }

    // 上传记录
    private boolean uploadRecords(List<SearchInfo> list) {
        // Groups entries by word, and each word maps to an array of {user, data} objects. For
        // example, two entries for "a" and one for "b" give {"a":[{..},{..}],"b":[{..}]}. The
        // result is true only when the reply parses as JSON with a "state" of "1". An exception,
        // empty reply, missing state or any other value gives false.
        try {
            HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
            SearchInfo itme;
            for (int i = 0; i < list.size(); i++) {
                itme = list.get(i);
                JSONObject json = new JSONObject();
                json.put("user", itme.getUwid());
                json.put("data", itme.getDefine());
                String word = itme.getWord();
                JSONArray array = map.get(word);
                if (array == null) {
                    array = new JSONArray();
                    array.put(json);
                    map.put(word, array);
                } else {
                    array.put(json);
                }
            }
            JSONObject json = new JSONObject();
            for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                json.put(key, map.get(key));
            }
            final String content = json.toString();
            if (StringTool.isEmptyString(content)) return false;
            // Type 3 puts the grouped JSON under the "LOG" key.
            String result = postStatistics(content, 3);
            if (StringTool.isEmptyString(result)) return false;
            JSONObject obj = new JSONObject(result);
            if (!obj.has("state")) return false;
            String state = obj.getString("state");
            if (!"1".equals(state)) return false;
        } catch (Exception ex) {
            Logger.error("StatisticsUtil", ex);
            return false;
        }
        return true;
    }

    /**
     * Each call starts its own thread, so many calls can run at once; they meet only at the shared
     * lock and the uploading flag.
     */
    public void flushRecords(final String key, final int type) {
        new Thread() {
            @Override
            public void run() {
                // A string literal is interned, so every block locking on this same literal in the
                // process shares one monitor.
                synchronized ("statistics_db_lock") {
                    StatisticsDao.recordRequest(key, type);
                }
                // The request is still recorded when another thread is uploading; only the upload
                // step is skipped.
                if (uploading) return;
                long now = TimeUtils.getCurrentTime();
                // upload at most once every 6 hours
                if (settings.getLastSendSdkLogTime() + 21600000L > now) return;
                List<SearchInfo> list = null;
                synchronized ("statistics_db_lock") {
                    list = StatisticsDao.getRequestLogs();
                }
                if (StringTool.isListEmpty(list)) return;
                // The flag is cleared after any upload attempt. A failed upload leaves the records
                // and the last send time untouched, so the next call retries at once.
                uploading = true;
                if (uploadRecords(list)) {
                    synchronized ("statistics_db_lock") {
                        // Deletes only the uploaded list, so requests recorded during the upload
                        // stay for the next round.
                        StatisticsDao.deleteRequestLogs(list);
                    }
                    settings.setLastSendSdkLogTime(now);
                }
                uploading = false;
            }
        }.start();
    }

    public void sendLog(String content, final StringCallback callback) {
        // When offline, the method returns without calling either callback method.
        if (!NetworkUtil.isNetworkAvailable()) return;

        HttpTask task = new HttpTask(44, new HttpTaskListener() {

            @Override
            public void onFailure(int status) {
                // Neither callback method receives the status or response; both get null.
                callback.OnError(null);

            }

            @Override
            public void onSuccess2(int code, ResponseData response) {
                callback.onSuccess(null);

            }
        });
        task.executeTask(content);
    }

    /**
     * Returns null when offline or on a JSONException; otherwise it returns the reply string as
     * received. Types 2 and 3 both go under "LOG", 1 under "SESSION" and 4 under "EXCEPTION"; any
     * other type sends an empty JSON object.
     */
    public String postStatistics(String body, int type) {
        if (!NetworkUtil.isNetworkAvailable()) return null;
        JSONObject json = new JSONObject();
        try {
            switch (type) {
                case 1:
                    json.put("SESSION", body);
                    break;
                case 3:
                    json.put("LOG", body);
                    break;
                case 4:
                    json.put("EXCEPTION", body);
                    break;
                case 2:
                    json.put("LOG", body);
                    break;
            }

            // Seconds since the epoch; the same value goes into both the body and the upload URL.
            String currentTime = String.valueOf(System.currentTimeMillis() / 1000);

            String uwid = "0";
            AccountInfo user = UserDao.getActiveUser();
            if (user != null) uwid = user.uid;
            // A missing user or empty uid falls back to "0", so the body never carries a null user
            // id.
            if(uwid == null || uwid.length() == 0) uwid = "0";

            String encodedVersion;
            try {
                encodedVersion = URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the raw release string if UTF-8 encoding throws.
                encodedVersion = android.os.Build.VERSION.RELEASE;
            }
            // The type flag is "e" for exceptions (type 4) and "t" for every other type.
            byte[] logbody = RequestBodyBuilder.getInstance().buildLogBody(
                    settings.getClientId(),
                    "cn.telleto.android.digitize.hdlg_ryfylm",
                    AppInfo.getVersionName(),
                    encodedVersion,
                    uwid,
                    type == 4 ? "e" : "t",
                    json,
                    currentTime);

            String data = WelderexNetworkApi.Companion.requestNetData(
                    DigitizeApplication.getInstance(),
                    URLFactory.getUploadLogUrl(currentTime),
                    logbody,
                    true,
                    currentTime);

            Logger.debug("StatisticsUtil", "data: " + data);

            return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

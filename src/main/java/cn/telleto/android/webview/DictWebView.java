/*
 * Bridges a WebView page and native features. initWebView enables JavaScript and registers this
 * object under the name "telleto", so the page can call the @JavascriptInterface methods to get a
 * token, open a native screen, show loading, load another URL or play a sound. Results go back
 * through callJavascript, which builds a javascript: URL and loads it on the UI thread. playSound
 * stores the page's start and end callback names in fields, and the SoundPlayer.ProgressListener
 * methods later call them with the sound's text. initWebView must run before any load or callback,
 * since the webView field starts null.
 */
package cn.telleto.android.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.dao.CityDao;
import app.dictionary.parser.JsonHelper;
import app.dictionary.parser.ParserTool;
import app.sound.SoundPlayer;

import cn.telleto.android.digitize.activity.FreeActiveActivity;
import cn.telleto.android.digitize.activity.PronTrainDetailActivity;
import cn.telleto.android.digitize.tools.AppConfig;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import com.welderex.log.api.WelderexLogApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DictWebView implements SoundPlayer.ProgressListener {
    /**
     * Name of a page function set by each playSound call and invoked by onSoundStarted; an empty
     * value means no callback.
     */
    private String      startSoundCallback = null;
    /**
     * Same as startSoundCallback, but invoked by onSoundStopped.
     */
    private String      endSoundCallback = null;
    private Activity    activity	 = null;
    private WebView	    webView		 = null;
    private String		currentUrl	 = null;
    /**
     * Set through setAudioPlayer; playSound does nothing while it is null.
     */
    private SoundPlayer audioPlayer = null;

    public DictWebView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Passes the stopped sound's text to the page as {"key": text}; any failure is only logged.
     */
    @Override
    public void onSoundStopped(String text) {
        Logger.debug("DictWebView", ""+text);
        if (!StringTool.isEmptyString(endSoundCallback)) {
            try {
                JSONObject json = new JSONObject();
                json.put("key", text);
                callJavascript(endSoundCallback, json);
            } catch (Exception e) {
                Logger.error("DictWebView", e);
            }
        }
    }

    @Override
    public void onSoundStarted(String text) {
        Logger.debug("DictWebView", "开始播放声音"+text);
        if (!StringTool.isEmptyString(startSoundCallback)) {
            try {
                JSONObject json = new JSONObject();
                json.put("key", text);
                callJavascript(startSoundCallback, json);
            } catch (Exception e) {
                Logger.error("DictWebView", e);
            }
        }
    }

    /**
     * Parses "status" as an integer and forwards it to fetchActivationStatus only when the host is
     * a FreeActiveActivity; other hosts ignore it.
     */
    @JavascriptInterface
    public void checkRole(String data) {
        WelderexLogApi.uLog("req method=checkRole() params: " + data);
        try {
            JSONObject objData = new JSONObject(data);
            String status = ParserTool.optString(objData, "status");
            int activeType = Integer.valueOf(status);
            if (activity instanceof FreeActiveActivity) {
                ((FreeActiveActivity) activity).fetchActivationStatus(activeType);
            }
        } catch (JSONException e) {
            Logger.error("DictWebView", e);
        }
    }

    /**
     * 调用Html界面的javascript方法
     */
    public void callJavascript(final String method, final JSONObject params) {
        //app不调用js的方法直接返回
        if (StringTool.isEmptyString(method)) {
            return ;
        }

        // Only the log depends on params; the call is still made, with empty parentheses, when
        // params is null.
        if (params != null) {
            WelderexLogApi.uLog("rsp method=" + method + "() params: " + params.toString());
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For method "onToken" and params {"token":"a"}, this loads
                // javascript:onToken({"token":"a"}); null or empty params give onToken().
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:").append(method).append("(");
                if (params != null && params.length() != 0) {
                    sb.append(params.toString());
                }
                sb.append(")");
                webView.loadUrl(sb.toString());
            }
        });
    }

    /**
     * Stops loading, detaches the view from its parent and destroys it; errors such as a view
     * without a parent are only logged.
     */
    public void destroy(){
        try{
            if(webView!=null){
                webView.stopLoading();
                ((ViewGroup)webView.getParent()).removeView(webView);
                webView.destroy();
            }
        }catch(Exception e){
            Logger.error("DictWebView", e);
        }
    }

    public void loadHtml(String html){
        Logger.info("DictWebView","html = " + (html != null));
        Logger.info("DictWebView","webView = " + (webView!=null));
        try {
            // Loaded with a null base URL and UTF-8 encoding; exceptions such as a null webView
            // are logged rather than thrown.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Logger.error("DictWebView", e);
        }
    }

    /**
     * Ignores empty URLs; otherwise records the URL as currentUrl and posts the load to the UI
     * thread.
     */
    public void loadUrl(final String url){
        if(!StringTool.isEmptyString(url)){
            currentUrl = url;
            // webJump calls this on the bridge thread, and a WebView takes calls only on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Answers the page through its successCallback with an MD5 token, location ids and URL-encoded
     * device ids.
     */
    @JavascriptInterface
    public void getToken(String data) {
        WelderexLogApi.uLog("req method=getToken() params: " + data);
        Logger.info("", "data=" + data);

        try {
            JSONObject json = new JSONObject(data);

            String value = ParserTool.optString(json, "value");
            Logger.info("json", json.toString());
            String callBack = ParserTool.optString(json, "successCallback");

            StringBuffer buffer = new StringBuffer();
            buffer.append(AppMetaData.getSoftId()).append(value);
            Logger.info("", "value" + value);
            Logger.info("", "softid" + AppMetaData.getSoftId());
            // The token is the MD5 of the soft id followed by the page's value, e.g. soft id "A"
            // and value "b" hash the string "Ab".
            String token = StringTool.md5String(buffer.toString());

            JSONObject tokenJson = new JSONObject();
            if (!StringTool.isEmptyString(token)) {
                tokenJson.put("token", token);
            }
            Logger.info("", "token" + token);
            // The city code is looked up from the stored user IP.
            String cityCode = CityDao.getCityCode(SettingsStore.getInstance().getUserIp());
            if (!StringTool.isEmptyString(cityCode)) {
                // The first six characters become city_id and the rest county_id, so "12345678"
                // gives "123456" and "78"; a code shorter than six characters throws, the catch
                // logs it and no callback is made.
                String city_id = cityCode.substring(0, 6);
                String county_id = cityCode.substring(6);
                tokenJson.put("city_id", city_id);
                tokenJson.put("county_id", county_id);
                Logger.info("", "city_id" + city_id);
                Logger.info("", "county_id" + county_id);
            }else {
                tokenJson.put("city_id", "");
                tokenJson.put("county_id", "");
            }

            AppConfig appConfig = AppConfig.getInstance();
            String model = appConfig.getPmod();
            // Each device value is URL-encoded as UTF-8 before it is placed in the JSON.
            tokenJson.put("PMOD", StringTool.urlEncodeUtf8(model));

            String deviceId = appConfig.getMid();
            tokenJson.put("MID", StringTool.urlEncodeUtf8(deviceId));

            tokenJson.put("ADID", StringTool.urlEncodeUtf8(appConfig.getAdid()));
            tokenJson.put("", StringTool.urlEncodeUtf8(appConfig.getExtraId()));

            // An empty successCallback makes callJavascript return without calling the page.
            callJavascript(callBack, tokenJson);
        } catch (Exception e){
            Logger.error("DictWebView", e);
        }
    }

    /**
     * Registers this object as the player's progress listener so that sound start and stop reach
     * the page; passing null only clears the field.
     */
    public void setAudioPlayer(SoundPlayer audioPlayer){
        this.audioPlayer = audioPlayer;
        if(audioPlayer!=null){
            audioPlayer.setProgressListener(this);
        }
    }

    /**
     * Must be called before loadUrl, loadHtml or callJavascript; the page can reach the bridge
     * methods once it loads after this.
     */
    public void initWebView(WebView webView) {
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "telleto");
    }

    /**
     * 原生跳转
     */
    @JavascriptInterface
    public void nativeJump(String data) {
        WelderexLogApi.uLog("req method=nativeJump() params: " + data);
        try {
            JSONObject json = new JSONObject(data);

            // Only the "pron" jump type is handled, and only when both pron_type and pron_key are
            // non-empty; other types are ignored.
            String jumpType = JsonHelper.optString(json, "jump_type");
            if ("pron".equals(jumpType)) {
                String word = JsonHelper.optString(json, "pron_type");
                String studyId = JsonHelper.optString(json, "pron_key");
                if (!StringTool.isEmptyString(word) && !StringTool.isEmptyString(studyId)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_pron_type", word);
                    intent.putExtra("extra_pron_key", studyId);
                    intent.setClass(activity, PronTrainDetailActivity.class);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.error("DictWebView", e);
            Logger.info("DictWebView", data+"is not an json object");
        }
    }

    /**
     * Only a FreeActiveActivity host shows the loading view; other hosts ignore the call.
     */
    @JavascriptInterface
    public void openLoading() {
        WelderexLogApi.uLog("req method=openLoading() params: ");
        if (activity instanceof FreeActiveActivity) {
            ((FreeActiveActivity) activity).showDefaultLoading();
        }
    }

    @JavascriptInterface
    public void playSound(String data) {
        WelderexLogApi.uLog("req method=playSound() params: " + data);
        Logger.debug("DictWebView", "");
        try {
            JSONObject json = new JSONObject(data);

            String url = JsonHelper.optString(json, "url");

            // Both callback names are overwritten on every call, so only the latest request's
            // callbacks fire.
            startSoundCallback = JsonHelper.optString(json, "startPlaySound");

            endSoundCallback = JsonHelper.optString(json, "endPlaySound");
            if(audioPlayer!=null){
                audioPlayer.setProgressListener(this);
                // A non-empty url takes precedence; otherwise the sound is chosen by key, scode
                // and lang.
                if(!StringTool.isEmptyString(url)){
                    audioPlayer.playUrl(url);
                }else{
                    String lang=JsonHelper.optString(json, "lang");
                    String key=JsonHelper.optString(json, "key");
                    String scode=JsonHelper.optString(json, "scode");
                    audioPlayer.setSoundSource(key, scode, lang).playByKey();
                }
            }
        } catch (Exception e) {
            Logger.error("DictWebView", e);
            Logger.info("DictWebView", data+"is not an json object");
        }
    }

    @JavascriptInterface
    public void webJump(String data) {
        WelderexLogApi.uLog("req method=webJump() params: " + data);
        try {
            JSONObject json = new JSONObject(data);

            // The URL is loaded in this same WebView rather than in a new screen.
            String url = JsonHelper.optString(json, "url");

            if (!StringTool.isEmptyString(url)){
                loadUrl(url);
            }
        } catch (Exception e) {
            Logger.error("DictWebView", e);
            Logger.info("DictWebView", data+"is not an json object");
        }
    }
}

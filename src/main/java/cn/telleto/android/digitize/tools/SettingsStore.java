/*
 * Keeps the app's persisted settings in one shared object. loadPreferences copies each stored
 * value once from the private preferences file "hdlg_ryfylm" into fields, and the typed getters
 * answer from those fields. Each setter updates its field and writes the same key back with a
 * synchronous commit. getInstance creates the object and reloads whenever the static prefs handle
 * is still null. A key read in loadPreferences and written by a setter must be spelled identically
 * in both places, or the value written now is not found at the next launch.
 */
package cn.telleto.android.digitize.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

/**
 * 存储用户设置等相关信息
 * 所有的get 数据都从内存里读取 当调用set的时候，会修改内存的同时，也会更新本地的sharedreference
 */
public class SettingsStore {
    /**
     * Single shared object, created by getInstance on its first call and not reassigned afterwards
     * in this class.
     */
    private static SettingsStore instance;
    /**
     * Static handle to the preferences file. It stays null until loadPreferences finds an
     * application instance. While it is null, every save method does nothing and getInstance tries
     * to load again.
     */
    private static SharedPreferences prefs = null;
    /**
     * Default for several string keys when they are absent from the file.
     */
    private String emptyValue = "";
    /**
     * Read by isLoginCheckExpired. It starts at 0, so the check reports expired until a time is
     * loaded or set.
     */
    private long lastLoginCheckTime = 0;// 最后一次检查登录时间
    /**
     * The initializer 0 applies only if loading never ran. A load with no stored value gives 1
     * instead.
     */
    private int marketTimes = 0;// 市场评分 次数
    private int playSoundTime;  //播放词汇音频的次数

    private String clientId = null;// 客户端ID
    private int versionCode = 0;    // 版本号
    private boolean dictStopFlag = false;// 是否停止查询单词
    private String noticeMessage = null;// 消息公告
    private String noticeUrl = null;// 消息公告 URL
    private long lastCloseNoticeTime = 0;// 用户点关闭后，记录这个时间
    private String lastNoticeMessage = null;// 上一次的公告消息
    private boolean isNewVersion = false;// 是否是新版本
    private long lastUpdateTime = 0;// 上一次更新时间
    private long timeGap = 0;    //与服务器的时间差值
    /**
     * The initializer and the load default are both -999999, so the value is the same whether or
     * not loading ran.
     */
    private int defaultCategoryId = -999999;
    private int defaultIdForCreate = -1;// 新建时默认的id
    private long lastVerifyTime = 0;// 上一次在线验证时间
    private long lastSendStatisticsTime = 0;// 上一次发送统计数据时间
    private long startLine = 0;// 应用启动的标志时间
    private int weixinTimes = 0;// 微信
    private int userNotActiveTime = 0;// 用户未活跃时间
    private String weixinNotice = "";// 微信分享
    private long deadLine = 0;// app停用标志时间
    private int validateSearchWordTime = 3;// 找词生效次数
    private int invalidateSearchWordTime = 3;// 找词失效次数
    private String searchWordTime;// 找词提醒时间
    private String recommendVer = null;// 推荐内容版本
    private String sinaOpenId = null;// 新浪微博 openid
    private String sinaToken = null;// 新浪微博 token
    private String sinaExpiresIn = null;// 新浪微博失效周期
    private String qqToken = null;// qq token
    private String qqExpiresIn = null;// qq失效周期
    private String qqOpenId = null;// qq openid
    private String cikuMd5 = null;// 词库MD5
    private boolean showQuickSearch = false;// 是否显示快速查词
    private String servicePhone = "";
    private String serviceTime = "";
    private String authoritySm = "";
    private String authorityRole1 = "";
    private String authorityRole2 = "";
    private String authorityRole3 = "";
    private long serverTime = 0l;// 服务器时间
    private long appStartTime = 0l;// 应用最后一次启动的时间
    private int statusPhoneRegister;// 是否绑定手机号码
    private long lastSendLogTime;// 上次发送日志时间
    private long sendLogGap;// 发送日志间隔时长
    private String sendLogType;// 发送日志日志种类
    private boolean isSendLog;// 是否发送日志
    private String sendLogVer;// 发送日志版本
    private String downloadNotice;// 下载提示
    private int recentUserType;// 最近的用户类型
    private int buyUserType; // 付费用户类型
    private String buyUserName; // 付费用户名
    private boolean openStudyNotify = false;//是否启动学习提醒
    private String notifyTime = "09:00-21:00";//学习提醒的时间区间
    private String progressTableId = "1001";//学习进度使用的计划表id
    /**
     * Boxed, and null until loading runs. Loading stores 0 when the key is absent, so
     * getLastSendSdkLogTime returns null only if loading was skipped.
     */
    private Long lastSendSdkLogTime;
    private boolean hasSdkStart = false; //是否调用了sdk的start
    private boolean hasSdkDetailInit = false; //是否调用了sdk的detail init
    private String tradeMd5 = ""; //支付的商品信息
    private boolean syncOrder = false; //是否同步订单
    private String googlePlayNotifyData = ""; //google play 通知数据
    private int quitAppTimes;// 退出应用次数
    private String startImageUrl = ""; //启动广告图片的URL
    private String startImageTime = "";
    private String startImageSver = "";
    private long startImageRequestTime = 0; //上一次请求启动图片的时间
    /**
     * The initializer is false, but loadPreferences uses true when the key is absent. An empty
     * file therefore ends with DNS enabled.
     */
    private boolean dnsEnable = false;//是否启用dns
    /**
     * Both TTL values load as 24*60*60 = 86400 when not stored. They stay at 0 only if loading was
     * skipped.
     */
    private long sttlTtl;//sttl过期时间
    private long dnsTtl;//dns过期时间
    private long lastSttlTime = 0;
    private String userIp = "";
    private long orderSeasoning = 0;


    /**
     * Private, so getInstance is the only way to get the object. Values are filled by
     * loadPreferences, not here.
     */
    private SettingsStore() {
        // 私有的构造函数
    }

    /**
     * Copies each listed key into its field, using a per-key default when the key is absent. An
     * early return on a null application leaves prefs null and every field at its initializer,
     * which makes getInstance try again on its next call.
     */
    private void loadPreferences() {
        Application application = DigitizeApplication.getInstance();
        if (application == null) {
            return;
        }
        // prefs is assigned before any value is read. If a read below throws, prefs is already
        // non-null and getInstance will not reload.
        prefs = application.getSharedPreferences("hdlg_ryfylm", Context.MODE_PRIVATE);
        // 客户端ID
        clientId = prefs.getString("clientid", emptyValue);
        // version code
        versionCode = prefs.getInt("version_code", 0);
        // 市场评分次数
        marketTimes = prefs.getInt("market_times", 1);
        // 退出应用次数
        quitAppTimes = prefs.getInt("quit_app_times", 0);
        // 是否启用或停止词典功能
        dictStopFlag = prefs.getBoolean("dict_stop_flag", false);
        // 消息通知
        noticeMessage = prefs.getString("notice_message", null);
        noticeUrl = prefs.getString("notice_url", null);
        // 用户关闭的通知时间
        lastCloseNoticeTime = prefs.getLong("last_close_notice_time", 0);
        // 用户关闭的通知消息标志
        lastNoticeMessage = prefs.getString("last_notice_message", null);
        // 是否是新版本
        isNewVersion = prefs.getBoolean("is_new_version", false);
        // 最后一次更新时间
        lastUpdateTime = prefs.getLong("last_update_time", 0);
        // 时间差存储
        timeGap = prefs.getLong("time_gap", 0);
        // 默认分类id
        defaultCategoryId = prefs.getInt("default_categoryid", -999999);
        // 新建时默认的id，没有的话为-1
        defaultIdForCreate = prefs.getInt("defaultid_for_create", -1);
        // 上次验证时间戳
        lastVerifyTime = prefs.getLong("last_verify_time", 0);
        // 上次发送统计数据时间戳
        lastSendStatisticsTime = prefs.getLong("last_send_statistics_time", 0);
        // 应用程启动的标志时间
        startLine = prefs.getLong("start_line", 0);
        // 微信分享次数
        weixinTimes = prefs.getInt("weixin_times", 0);
        // 用户未活跃时间
        userNotActiveTime = prefs.getInt("user_not_active_time", 1);
        // 微信分享提示
        weixinNotice = prefs.getString("weixin_notice", "");
        // app停用标志时间
        deadLine = prefs.getLong("dead_line", 0);
        // 找词生效次数
        validateSearchWordTime = prefs.getInt("validate_search_word_time", 3);
        // 找词失效次数
        invalidateSearchWordTime = prefs.getInt("invalidate_search_word_time", 3);
        // 找词提醒时间
        searchWordTime = prefs.getString("search_word_time", emptyValue);
        // 推荐内容信息
        recommendVer = prefs.getString("recommend_ver", "0");
        // 新浪微博
        sinaOpenId = prefs.getString("sina_open_id", emptyValue);
        sinaToken = prefs.getString("sina_token", emptyValue);
        // Expiry strings default to "0", unlike the token and open id strings, which default to
        // empty.
        sinaExpiresIn = prefs.getString("sina_expires_in", "0");
        // qq
        qqToken = prefs.getString("qq_token", emptyValue);
        qqExpiresIn = prefs.getString("qq_expires_in", "0");
        qqOpenId = prefs.getString("qq_openid", emptyValue);
        // 词库MD5
        cikuMd5 = prefs.getString("ciku_md5", emptyValue);
        // 是否显示快速查词
        showQuickSearch = prefs.getBoolean("show_quick_search", false);
        //客服电话
        servicePhone = prefs.getString("service_phone", application.getString(R.string.account_phone_number));
        //服务时间
        serviceTime = prefs.getString("service_time", application.getString(R.string.account_server_time));
        //权限说明
        authoritySm = prefs.getString("authority_sm", Html.fromHtml(application.getString(R.string.account_attention)).toString());
        // The resource defaults in this block are read only when the key is absent. The
        // authority_sm default passes through Html.fromHtml and toString, so its markup becomes
        // plain text. Role1 and role2 default to empty, while role3 falls back to a string
        // resource.
        authorityRole1 = prefs.getString("authority_role1", "");
        authorityRole2 = prefs.getString("authority_role2", "");
        authorityRole3 = prefs.getString("authority_role3", application.getString(R.string.trade_license_note));
        //服务器时间
        serverTime = prefs.getLong("server_time", 0);
        // app上次启动时间
        appStartTime = prefs.getLong("app_start_time", 0);
        // 日志发送设置
        lastSendLogTime = prefs.getLong("last_send_log_time", 0L);
        // The log gap defaults to 3600000 when nothing is stored.
        sendLogGap = prefs.getLong("send_log_gap", 3600000L);
        sendLogType = prefs.getString("send_log_type", "all");
        // Log sending is on unless false has been stored under "is_send_log".
        isSendLog = prefs.getBoolean("is_send_log", true);
        sendLogVer = prefs.getString("send_log_ver", "");
        downloadNotice = prefs.getString("down_load_notice", emptyValue);
        // Defaults to 1 when absent, and no setter in this class writes "play_sound_time".
        playSoundTime = prefs.getInt("play_sound_time", 1);

        // 是否绑定手机号码
        statusPhoneRegister = prefs.getInt("status_phone_register", 0);
        // Both user type values default to -1 when absent.
        recentUserType = prefs.getInt("recent_user_type", -1);
        // 付费用户状态
        buyUserType = prefs.getInt("buy_user_type", -1);
        buyUserName = prefs.getString("buy_user_name", null);
        openStudyNotify = prefs.getBoolean("open_study_notify", false);
        // Uses the same "09:00-21:00" default as the field initializer and the fallback in
        // getNotifyTime.
        notifyTime = prefs.getString("notify_time", "09:00-21:00");
        progressTableId = prefs.getString("progress_table_id", "1001");
        lastSendSdkLogTime = prefs.getLong("last_send_sdk_log_time", 0L);
        hasSdkStart = prefs.getBoolean("has_sdk_start", false);
        hasSdkDetailInit = prefs.getBoolean("has_sdk_detail_init", false);
        tradeMd5 = prefs.getString("trade_md5", "");
        syncOrder = prefs.getBoolean("sync_order", false);
        googlePlayNotifyData = prefs.getString("google_play_notify_data", "");
        startImageUrl = prefs.getString("start_image_url", "");
        startImageTime = prefs.getString("start_image_time", "");
        startImageSver = prefs.getString("start_image_sver", "");
        startImageRequestTime = prefs.getLong("start_image_request_time", 0);
        // The absent-key default here is true, the opposite of the field initializer.
        dnsEnable = prefs.getBoolean("dns_enable", true);

        // The key is spelled "stttl_time". setSttlTtl writes the same spelling, and both must
        // change together.
        sttlTtl = prefs.getLong("stttl_time", 24 * 60 * 60);
        dnsTtl = prefs.getLong("dnsttl_time", 24 * 60 * 60);
        lastSttlTime = prefs.getLong("last_stttl_time", 0);

        userIp = prefs.getString("user_ip", "");
        orderSeasoning = prefs.getLong("order_seasoning", 0);
        // The key "last_time_ckeck_login" must stay identical to the one used in
        // setLastLoginCheckTime.
        lastLoginCheckTime = prefs.getLong("last_time_ckeck_login", 0);
    }


    /**
     * Writes one key and commits synchronously on the calling thread, discarding the commit
     * result. It does nothing while prefs is null. Being public, it can write keys with no field,
     * which only getBoolean reads. Writing a key that has a field leaves that field unchanged,
     * because loading does not run again once prefs is set.
     */
    public void saveBoolean(String key, boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Same pattern as saveBoolean, used by the int setters.
     */
    private void saveInt(String key, int value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Same pattern as saveBoolean. A null value passed to putString removes the key, so the next
     * load returns that key's default. getString2 reads keys written here.
     */
    public void saveString(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Same pattern as saveBoolean, used by the long setters.
     */
    private void saveLong(String key, long value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * Creates the object on the first call and loads it whenever prefs is still null. A call made
     * before the application exists returns an object holding initializer values, and a later call
     * fills it in.
     */
    public static SettingsStore getInstance() {
        if (instance == null)
            instance = new SettingsStore();

        if (prefs == null)
            instance.loadPreferences();
        return instance;
    }

    /**
     * Returns 1 when nothing is stored, or 0 if loading never ran.
     */
    public int getPlaySoundTime() {
        return playSoundTime;
    }


    public String getDownloadNotice() {
        return downloadNotice;
    }

    public void setDownloadNotice(String downloadNotice) {
        this.downloadNotice = downloadNotice;
        saveString("down_load_notice", downloadNotice);
    }

    public String getProgressTableId() {
        return progressTableId;
    }

    public String getGooglePlayNotifyData() {
        return googlePlayNotifyData;
    }

    public void setGooglePlayNotifyData(String value) {
        this.googlePlayNotifyData = value;
        saveString("google_play_notify_data", value);
    }

    public int getQuitAppTimes() {
        return quitAppTimes;
    }

    public void setHasSdkDetailInit(boolean hasSdkDetailInit) {
        this.hasSdkDetailInit = hasSdkDetailInit;
        saveBoolean("has_sdk_detail_init", hasSdkDetailInit);
    }

    public int getRecentUserType() {
        return recentUserType;
    }

    public void setHasSdkStart(boolean hasSdkStart) {
        this.hasSdkStart = hasSdkStart;
        saveBoolean("has_sdk_start", hasSdkStart);
    }

    /**
     * Returns "0" when no version is stored, but null if loading never ran, since the field starts
     * null.
     */
    public String getRecommendVer() {
        return recommendVer;
    }

    public int getInvalidateSearchWordTime() {
        return invalidateSearchWordTime;
    }


    public void setInvalidateSearchWordTime(int invalidateSearchWordTime) {
        this.invalidateSearchWordTime = invalidateSearchWordTime;
        saveInt("invalidate_search_word_time", invalidateSearchWordTime);
    }

    public String getSearchWordTime() {
        return searchWordTime;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }


    public void setIsNewVersion(boolean isNewVersion) {
        this.isNewVersion = isNewVersion;
        saveBoolean("is_new_version", isNewVersion);
    }

    public String getSendLogVer() {
        return sendLogVer;
    }

    public boolean isSendLog() {
        return isSendLog;
    }

    public void setIsSendLog(boolean isSendLog) {
        this.isSendLog = isSendLog;
        saveBoolean("is_send_log", isSendLog);
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * The Long is unboxed on the first line, so a null argument throws NullPointerException before
     * anything is stored.
     */
    public void setLastLoginCheckTime(Long lastTime) {
        this.lastLoginCheckTime = lastTime;
        saveLong("last_time_ckeck_login", lastTime);
    }

    /**
     * Falls back to a string resource when nothing is stored, but is empty if loading never ran.
     */
    public String getServicePhone() {
        return servicePhone;
    }

    public void setLastCloseNoticeTime(long lastCloseNoticeTime) {
        this.lastCloseNoticeTime = lastCloseNoticeTime;
        saveLong("last_close_notice_time", lastCloseNoticeTime);
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setLastNoticeMessage(String lastNoticeMessage) {
        this.lastNoticeMessage = lastNoticeMessage;
        saveString("last_notice_message", lastNoticeMessage);
    }

    /**
     * Reads the file directly instead of a field, returning defaultValue while prefs is null. It
     * sees values written by saveBoolean immediately.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * saveLong unboxes the argument first, so null throws before the field changes. Otherwise the
     * file is written first and then the field.
     */
    public void setLastSendSdkLogTime(Long lastSendSdkLogTime) {
        saveLong("last_send_sdk_log_time", lastSendSdkLogTime);
        this.lastSendSdkLogTime = lastSendSdkLogTime;
    }

    /**
     * Reads the file directly like getBoolean, so keys written through saveString are visible here
     * at once.
     */
    public String getString2(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public void setLastSttlTime(long lastSttlTime) {
        this.lastSttlTime = lastSttlTime;
        saveLong("last_stttl_time", lastSttlTime);
    }

    public long getStartImageRequestTime() {
        return startImageRequestTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        saveLong("last_update_time", lastUpdateTime);
    }

    public String getStartImageSver() {
        return startImageSver;
    }

    public void setLastVerifyTime(long lastVerifyTime) {
        this.lastVerifyTime = lastVerifyTime;
        saveLong("last_verify_time", lastVerifyTime);
    }

    public String getStartImageTime() {
        return startImageTime;
    }

    public void setMarketTimes(int marketTimes) {
        this.marketTimes = marketTimes;
        saveInt("market_times", marketTimes);
    }

    public String getStartImageUrl() {
        return startImageUrl;
    }

    public void setNoticeMessage(String noticeMessage) {
        this.noticeMessage = noticeMessage;
        saveString("notice_message", noticeMessage);
    }

    public long getStartLine() {
        return startLine;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
        saveString("notice_url", noticeUrl);
    }

    public long getSttlTtl() {
        return sttlTtl;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
        saveString("notify_time", notifyTime);
    }

    public String getUserIp() {
        return userIp;
    }

    public void setOpenStudyNotify(boolean openStudyNotify) {
        this.openStudyNotify = openStudyNotify;
        saveBoolean("open_study_notify", openStudyNotify);
    }

    public int getUserNotActiveTime() {
        return userNotActiveTime;
    }

    public void setProgressTableId(String progressTableId) {
        this.progressTableId = progressTableId;
        saveString("progress_table_id", progressTableId);
    }

    public int getValidateSearchWordTime() {
        return validateSearchWordTime;
    }

    public void setQqExpiresIn(String qqExpiresIn) {
        this.qqExpiresIn = qqExpiresIn;
        saveString("qq_expires_in", qqExpiresIn);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
        saveString("qq_openid", qqOpenId);
    }

    public String getWeixinNotice() {
        return weixinNotice;
    }

    public void setQqToken(String qqToken) {
        this.qqToken = qqToken;
        saveString("qq_token", qqToken);
    }

    public int getWeixinTimes() {
        return weixinTimes;
    }

    public void setQuitAppTimes(int quitAppTimes) {
        saveInt("quit_app_times", quitAppTimes);
        this.quitAppTimes = quitAppTimes;
    }

    public boolean isOpenStudyNotify() {
        return openStudyNotify;
    }

    public void setRecentUserType(int recentUserType) {
        this.recentUserType = recentUserType;
        saveInt("recent_user_type", recentUserType);
    }

    public void setRecommendVer(String recommendVer) {
        this.recommendVer = recommendVer;
        saveString("recommend_ver", recommendVer);
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public boolean isDictStopFlag() {
        return dictStopFlag;
    }

    public void setSearchWordTime(String searchWordTime) {
        this.searchWordTime = searchWordTime;
        saveString("search_word_time", searchWordTime);
    }

    public String getAuthorityRole1() {
        return authorityRole1;
    }

    public boolean isDnsEnable() {
        return dnsEnable;
    }

    public void setSendLogGap(long sendLogGap) {
        this.sendLogGap = sendLogGap;
        saveLong("send_log_gap", sendLogGap);
    }

    public String getAuthorityRole2() {
        return authorityRole2;
    }

    public boolean isHasSdkDetailInit() {
        return hasSdkDetailInit;
    }

    public void setSendLogType(String sendLogType) {
        this.sendLogType = sendLogType;
        saveString("send_log_type", sendLogType);
    }

    public String getAuthorityRole3() {
        return authorityRole3;
    }

    public boolean isHasSdkStart() {
        return hasSdkStart;
    }

    public void setSendLogVer(String sendLogVer) {
        this.sendLogVer = sendLogVer;
        saveString("send_log_ver", sendLogVer);
    }

    public String getAuthoritySm() {
        return authoritySm;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        saveLong("server_time", serverTime);
    }

    /**
     * The comparison is strictly greater than 60000. With lastLoginCheckTime at 1000000, a current
     * time of 1060000 gives exactly 60000 and is not expired, while 1060001 is. With the default
     * 0, any current time above 60000 counts as expired.
     */
    public boolean isLoginCheckExpired() {
        // 超过 1 分钟就视为过期了
        return TimeUtils.getCurrentTime() - lastLoginCheckTime > 60 * 1000;
    }


    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
        saveString("service_phone", servicePhone);
    }

    public int getBuyUserType() {
        return buyUserType;
    }

    public boolean isShowQuickSearch() {
        return showQuickSearch;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
        saveString("service_time", serviceTime);
    }

    public String getCikuMd5() {
        return cikuMd5;
    }

    public void setShowQuickSearch(boolean showQuickSearch) {
        this.showQuickSearch = showQuickSearch;
        saveBoolean("show_quick_search", showQuickSearch);
    }

    /**
     * Empty when no id is stored, or null if loading never ran.
     */
    public String getClientId() {
        return clientId;
    }

    public void setSinaExpiresIn(String sinaExpiresIn) {
        this.sinaExpiresIn = sinaExpiresIn;
        saveString("sina_expires_in", sinaExpiresIn);
    }

    public long getDeadLine() {
        return deadLine;
    }

    public void setSinaOpenId(String sinaOpenId) {
        this.sinaOpenId = sinaOpenId;
        saveString("sina_open_id", sinaOpenId);
    }

    public int getDefaultCategoryId() {
        return defaultCategoryId;
    }

    public void setSinaToken(String sinaToken) {
        this.sinaToken = sinaToken;
        saveString("sina_token", sinaToken);
    }

    public int getDefaultIdForCreate() {
        return defaultIdForCreate;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getLastCloseNoticeTime() {
        return lastCloseNoticeTime;
    }

    public String getLastNoticeMessage() {
        return lastNoticeMessage;
    }

    public Long getLastSendSdkLogTime() {
        return lastSendSdkLogTime;
    }

    public long getLastSttlTime() {
        return lastSttlTime;
    }

    public long getLastVerifyTime() {
        return lastVerifyTime;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
        saveLong("app_start_time", appStartTime);
    }

    public void setStartImageRequestTime(long startImageRequestTime) {
        this.startImageRequestTime = startImageRequestTime;
        saveLong("start_image_request_time", startImageRequestTime);
    }

    public void setAuthorityRole1(String authorityRole1) {
        this.authorityRole1 = authorityRole1;
        saveString("authority_role1", authorityRole1);
    }

    public void setStartImageSver(String startImageSver) {
        this.startImageSver = startImageSver;
        saveString("start_image_sver", startImageSver);
    }

    public void setAuthorityRole2(String authorityRole2) {
        this.authorityRole2 = authorityRole2;
        saveString("authority_role2", authorityRole2);
    }

    public void setStartImageTime(String startImageTime) {
        this.startImageTime = startImageTime;
        saveString("start_image_time", startImageTime);
    }

    public void setAuthorityRole3(String authorityRole3) {
        this.authorityRole3 = authorityRole3;
        saveString("authority_role3", authorityRole3);
    }

    public void setStartImageUrl(String startImageUrl) {
        this.startImageUrl = startImageUrl;
        saveString("start_image_url", startImageUrl);
    }

    public void setAuthoritySm(String authoritySm) {
        this.authoritySm = authoritySm;
        saveString("authority_sm", authoritySm);
    }

    public void setStartLine(long startLine) {
        this.startLine = startLine;
        saveLong("start_line", startLine);
    }

    /**
     * Null both when the key is absent and when loading never ran.
     */
    public String getBuyUserName() {
        return buyUserName;
    }

    public void setBuyUserName(String buyUserName) {
        this.buyUserName = buyUserName;
        saveString("buy_user_name", buyUserName);
    }

    public void setStatusPhoneRegister(int statusPhoneRegister) {
        this.statusPhoneRegister = statusPhoneRegister;
        saveInt("status_phone_register", statusPhoneRegister);
    }

    public void setBuyUserType(int buyUserType) {
        this.buyUserType = buyUserType;
        saveInt("buy_user_type", buyUserType);
    }

    /**
     * Writes "stttl_time", the key loadPreferences reads into sttlTtl.
     */
    public void setSttlTtl(long sttlTtl) {
        this.sttlTtl = sttlTtl;
        saveLong("stttl_time", sttlTtl);
    }

    public void setCikuMd5(String cikuMd5) {
        this.cikuMd5 = cikuMd5;
        saveString("ciku_md5", cikuMd5);
    }

    public void setTimeGap(long timeGap) {
        this.timeGap = timeGap;
        saveLong("time_gap", timeGap);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        saveString("clientid", clientId);
    }

    public void setTradeMd5(String tradeMd5) {
        this.tradeMd5 = tradeMd5;
        saveString("trade_md5", tradeMd5);
    }

    public void setDeadLine(long deadLine) {
        this.deadLine = deadLine;
        saveLong("dead_line", deadLine);
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
        saveString("user_ip", userIp);
    }

    public void setDefaultCategoryId(int defaultCategoryId) {
        this.defaultCategoryId = defaultCategoryId;
        saveInt("default_categoryid", defaultCategoryId);
    }

    /**
     * An absent key loads as 1, so this setter is the only way the stored value becomes anything
     * else.
     */
    public void setUserNotActiveTime(int userNotActiveTime) {
        this.userNotActiveTime = userNotActiveTime;
        saveInt("user_not_active_time", userNotActiveTime);
    }

    public int getMarketTimes() {
        return marketTimes;
    }

    public void setDefaultIdForCreate(int defaultIdForCreate) {
        this.defaultIdForCreate = defaultIdForCreate;
        saveInt("defaultid_for_create", defaultIdForCreate);
    }

    /**
     * Both search-word counts load as 3 when absent.
     */
    public void setValidateSearchWordTime(int validateSearchWordTime) {
        this.validateSearchWordTime = validateSearchWordTime;
        saveInt("validate_search_word_time", validateSearchWordTime);
    }

    public void setDictStopFlag(boolean dictStopFlag) {
        this.dictStopFlag = dictStopFlag;
        saveBoolean("dict_stop_flag", dictStopFlag);
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        saveInt("version_code", versionCode);
    }

    /**
     * Storing false is needed to keep DNS off across launches, because an absent key loads as
     * true.
     */
    public void setDnsEnable(boolean dnsEnable) {
        this.dnsEnable = dnsEnable;
        saveBoolean("dns_enable", dnsEnable);
    }

    public void setWeixinNotice(String weixinNotice) {
        saveString("weixin_notice", weixinNotice);
        this.weixinNotice = weixinNotice;
    }

    /**
     * Returns the "09:00-21:00" default when StringTool.isEmptyString reports the stored value as
     * empty. This covers an empty string saved through setNotifyTime.
     */
    public String getNotifyTime() {
        if (StringTool.isEmptyString(notifyTime)) {
            return "09:00-21:00";
        }
        return notifyTime;
    }

    /**
     * Writes "dnsttl_time", the key loadPreferences reads into dnsTtl.
     */
    public void setDnsttlTime(long dnsTtl) {
        this.dnsTtl = dnsTtl;
        saveLong("dnsttl_time", dnsTtl);
    }

    public void setWeixinTimes(int weixinTimes) {
        saveInt("weixin_times", weixinTimes);
        this.weixinTimes = weixinTimes;
    }
}

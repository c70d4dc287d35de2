/*
 * Holds payment settings filled in through setters, with getters for the callback and notify URLs,
 * the white list, type, channel id and servers. filterPayChannels trims the channel list to those
 * this device can use. A channel stays only if the app has a resource named trade_ plus the
 * channel name, and, for wxpay and googleplay, the matching app is also installed.
 */
package c.a.a.a.model;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.telleto.android.digitize.setting.WeChatShare;
import cn.telleto.android.digitize.tools.ResourceUtils;

import java.util.Iterator;
import java.util.List;

public class PaymentConfig {

    private String channelId = null;

    private String appId = null;

    private String packageName = null;

    private String version = null;

    private String type = null;

    private String source = null;

    private List<String> whiteList = null;

    private List<String> blackList = null;

    private String callbackUrl = null;

    private String notifyUrl = null;

    private String returnUrl = null;

    private boolean enabled;

    private String signKey = null;

    private String merchantId = null;

    private String merchantName = null;

    private boolean debug = false;

    /**
     * Shortened by filterPayChannels, which removes entries from this same list.
     */
    private List<PayChannel> channels = null;

    private String region = null;

    private String sessionId = null;

    private List<ResponseInfo> servers = null;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public List<ResponseInfo> getServers() {
        return servers;
    }


    /**
     * Scans every installed package for com.android.vending, ignoring case; false when no package
     * matches.
     */
    private boolean isGooglePlayInstalled(Activity ctx) {
        boolean installed = false;
        PackageManager pckManager = ctx.getPackageManager();
        List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            String name = packageInfo.get(i).packageName;
            if (name.equalsIgnoreCase("com.android.vending")) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Removes unusable channels in place through the iterator, so the list given to setChannels is
     * itself shortened and then returned. Example: with channels card and wxpay, both having
     * trade_ resources but the wxpay app absent, only card is left. With no channels set it
     * returns null.
     */
    public List<PayChannel> filterPayChannels(Activity context) {
        if (channels != null) {
            Iterator<PayChannel> ita = channels.iterator();
            while (ita.hasNext()) {
                PayChannel ch = ita.next();
                // A resource id of 0 counts as missing, and the install checks are then skipped.
                boolean exsit = ResourceUtils.getResourceId(context, "trade_" + ch.getName()) != 0;
                if (exsit) {
                    if ("wxpay".equals(ch.getName())) {
                        exsit = WeChatShare.isWeChatInstalled(context);
                    } else if ("googleplay".equals(ch.getName())) {
                        exsit = isGooglePlayInstalled(context);
                    }
                }
                if (!exsit) {
                    ita.remove();
                }
            }
        }
        return channels;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public String getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setChannels(List<PayChannel> channels) {
        this.channels = channels;
    }

    public void setServers(List<ResponseInfo> servers) {
        this.servers = servers;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWhiteList(List<String> whiteList) {
        this.whiteList = whiteList;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}

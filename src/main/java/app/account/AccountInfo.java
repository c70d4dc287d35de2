/*
 * Holds the signed-in user's account details as public fields and clears one stored third-party
 * login. clearAccount parses type as a number. 0 empties the QQ token, open id and expiry in
 * SettingsStore and logs out the Tencent session. 1 empties the Sina ones and removes all WebView
 * cookies. Any other number does nothing.
 */
package app.account;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.tauth.Tencent;

import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;

/**
 * 用户账号信息
 *
 */
public class AccountInfo {
    public boolean loggedIn = false;
    public String auth;
    public String uid;
    public String authority;
    public int isBuy;
    public String userName;
    public String bindPhone;
    public String nickname;
    public String avatar;
    public String loginType;
    public String extra;

    public static void clearAccount(Context ctx, String type) {
        try {
            SettingsStore pref = SettingsStore.getInstance();
            // A non-numeric type throws NumberFormatException here; the catch below only logs it,
            // like any other failure.
            int idx = Integer.parseInt(type);
            if (idx == 0) {
                pref.setQqToken("");
                pref.setQqExpiresIn("0");
                pref.setQqOpenId("");
                Tencent.createInstance("YOUR_QQ_APP_ID", ctx).logout(ctx);
            } else if (idx == 1) {
                pref.setSinaToken("");
                pref.setSinaExpiresIn("0");
                pref.setSinaOpenId("");
                // removeAllCookie clears every cookie held for the app's WebViews, not only those
                // of this login.
                CookieSyncManager.createInstance(ctx);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            }
        } catch (Exception e) {
            Logger.error("AccountInfo", e);
        }
    }

    @Override
    public String toString() {
        // Leaves out loggedIn, nickname, avatar and extra.
        return "AccountInfo:[" + "," + "user_name=" + userName + "," + "auth=" + auth + "," + "uid=" + uid + "," + "login_type=" + loginType + "," + "authority=" + authority + "," + "isbuy=" + isBuy + "," + "bindphone=" + bindPhone + "]";
    }
}

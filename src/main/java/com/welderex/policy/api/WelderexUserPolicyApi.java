/*
 * Static helpers that open the about, account-cancellation and policy pages and gate app use
 * behind a one-time policy agreement dialog, plus small utilities for the app version, image
 * lookup and network state. Pages are opened by Intent, with extras under fixed string keys. The
 * cancellation listener is kept in a static field so it outlives the call. Agreement is remembered
 * as a boolean in application-wide SharedPreferences, so the dialog appears only until the user
 * agrees once.
 */
package com.welderex.policy.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.policy.listener.OnWelderexAccountCancellationListener;
import com.welderex.policy.listener.OnWelderexPolicyAuthListener;
import com.welderex.policy.ui.AboutAppShowActivity;
import com.welderex.policy.ui.UserAccountServiceActivity;
import com.welderex.policy.ui.UserPolicyAgreeDialog;
import com.welderex.policy.ui.UserPolicyShowActivity;

public class WelderexUserPolicyApi {
    private static final String TAG = WelderexUserPolicyApi.class.getSimpleName();
    /**
     * The preference file and key that hold the agreement flag; the flag reads false until the
     * agree button writes true.
     */
    private static final String PREFERENCE_NAME = "100000";
    private static final String PREFERENCE_KEY_HAS_AGREE = "100001";
    /**
     * Each showAppAccountCancellationPage call replaces this field, and nothing in this class
     * clears it; since it is public static, any code can reach it.
     */
    public static OnWelderexAccountCancellationListener onWelderexAccountCancellationListener;

    public static void showAppAboutPage(Context context, String appId) {
        Intent intent = new Intent(context, AboutAppShowActivity.class);
        intent.putExtra("extra_key_app_id", appId);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context such
        // as the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void showAppAboutPage(Context context, String appId, String serverTag) {
        Intent intent = new Intent(context, AboutAppShowActivity.class);
        intent.putExtra("extra_key_app_id", appId);
        intent.putExtra("extra_key_server_tag", serverTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAppAboutPage(Context context, String appId,String channelcode, String cid) {
        Intent intent = new Intent(context, AboutAppShowActivity.class);
        intent.putExtra("extra_key_app_id", appId);
        // The channel code is stored under the same server-tag key that the two-argument overload
        // uses for serverTag.
        intent.putExtra("extra_key_server_tag", channelcode);
        intent.putExtra("extra_key_cid", cid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAppAccountCancellationPage(Context context, OnWelderexAccountCancellationListener listener) {
        // The listener is stored before startActivity, and a second call overwrites the first
        // listener.
        onWelderexAccountCancellationListener = listener;
        Intent intent = new Intent(context, UserAccountServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 显示用户协议
     *
     * @param appId 用于获取接口相应的
     */
    public static void showUserServicesAgreement(Context context, String appId) {
        Intent intent = new Intent(context, UserPolicyShowActivity.class);
        intent.putExtra("extra_key_app_id", appId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One activity serves both policy pages: the page type extra 1002 selects the user
        // agreement here, and 1001 selects the privacy policy below.
        intent.putExtra("extra_key_page_type", 1002);
        context.startActivity(intent);
    }

    /**
     * 显示隐私协议
     *
     * @param appId 用于获取接口相应的
     */
    public static void showUserPrivacyPolicy(Context context, String appId) {
        Intent intent = new Intent(context, UserPolicyShowActivity.class);
        intent.putExtra("extra_key_app_id", appId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_key_page_type", 1001);
        context.startActivity(intent);
    }

    /**
     * 显示确认弹窗
     *
     * @param activity           调用的Activity。
     * @param appId              appId。
     * @param title              标题。
     * @param onWelderexPolicyAuthListener 回调。
     */
    public static void showUserPolicyTermsConfirmDialog(FragmentActivity activity, final String appId, String title, final OnWelderexPolicyAuthListener onWelderexPolicyAuthListener) {
        // If the activity or the preferences are null, or the flag is already true, control falls
        // through to the immediate onAgreePotocol call below; for example, a launch after the user
        // has agreed skips the dialog.
        if (activity != null) {
            // The preferences are read through the Application, so every activity shares one
            // preference file.
            final SharedPreferences preferences = activity.getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (preferences != null) {
                boolean hasClick = preferences.getBoolean(PREFERENCE_KEY_HAS_AGREE, false);
                if (!hasClick) {
                    final UserPolicyAgreeDialog userPolicyAgreeDialog = UserPolicyAgreeDialog.newInstance(title);
                    userPolicyAgreeDialog.setListener(new UserPolicyAgreeDialog.AgreeDialogListener() {
                        @Override
                        public void onAgreeClick() {
                            // apply writes to disk asynchronously but updates memory at once, and
                            // the flag is set before the listener runs, so a repeat call in the
                            // same session also skips the dialog.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(PREFERENCE_KEY_HAS_AGREE, true);
                            editor.apply();
                            WelderexLogApi.nLog("onAgreeClick()");
                            if (userPolicyAgreeDialog != null) {
                                userPolicyAgreeDialog.dismiss();
                            }
                            if (onWelderexPolicyAuthListener != null) {
                                onWelderexPolicyAuthListener.onAgreePotocol();
                            }
                        }

                        @Override
                        public void onDisagreeClick() {
                            // Declining ends the process: the listener is never called and the
                            // flag stays false, so the dialog shows again on the next start.
                            WelderexLogApi.nLog("onDisagreeClick()");
                            activity.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void onshowUserAgreement() {
                            WelderexLogApi.nLog("onshowUserAgreement()");
                            // Viewing either policy opens a separate page and leaves the dialog
                            // and its choice pending.
                            showUserServicesAgreement(activity, appId);
                        }

                        @Override
                        public void onshowUserPrivacyPolicy() {
                            WelderexLogApi.nLog("onshowUserPrivacyPolicy()");
                            showUserPrivacyPolicy(activity, appId);
                        }
                    });
                    userPolicyAgreeDialog.show(activity.getSupportFragmentManager(), UserPolicyAgreeDialog.class.getSimpleName());
                    // Returning here means that, once the dialog is shown, onAgreePotocol runs
                    // only from the agree button.
                    return;
                }
            }
        }
        if (onWelderexPolicyAuthListener != null) {
            onWelderexPolicyAuthListener.onAgreePotocol();
        }
    }

    public static String getVersion(Context ctx) {
        String version;
        try {
            // Flag 0 requests only basic package info, and versionName comes from the app's own
            // package.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 1.0.0, and a null versionName becomes the string null
            // through String.valueOf.
            version = "1.0.0";
        }
        return String.valueOf(version);
    }

    public static int getImageIdByName(Context context, String iconName) {
        int drawableId = 0;
        try {
            String packageName = context.getPackageName();
            Resources r = context.getResources();
            //先按 mipmap 类型查找
            drawableId = r.getIdentifier(iconName, r.getResourceTypeName(android.R.mipmap.sym_def_app_icon), packageName);
            //找不到再按 drawable 类型查找
            if (drawableId <= 0) {
                // The resource type names come from known system ids, which gives mipmap first and
                // drawable second; getIdentifier returns 0 when a name is absent, so an icon found
                // only in drawable gives 0 first and then its real id.
                drawableId = r.getIdentifier(iconName, r.getResourceTypeName(android.R.drawable.ic_media_play), packageName);
            }
        } catch (Exception e) {
            // Any lookup exception is logged, and the method returns 0, the same value as not
            // found.
            WelderexLogApi.exception(TAG, e);
        }
        return drawableId;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            // The result is true while a network is connecting as well as when it is connected; a
            // null service, no active network or any exception gives false.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            result = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return result;
    }
}

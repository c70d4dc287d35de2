package cn.telleto.android.digitize.tools;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Sharing a link through the QQ SDK, to a QQ chat or to Qzone.
 */
public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Shares the link with a title, summary and picture; a picture path starting with "http" is
     * sent as a remote image, any other as a local file.
     */
    public static void shareToQq(Activity activity, String title, String summary, String targetUrl, String imagePath, String appName) {
        Bundle params = new Bundle();
        // The default type is a link share: title, summary, target URL and an optional picture.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        if (!StringTool.isEmptyString(imagePath)) {
            // The "http" prefix also matches "https" links.
            if (imagePath.startsWith("http")) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
            } else {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
            }
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
        // A new Tencent instance is made on every share from the application context; the activity
        // is used only for the share call.
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQQ(activity, params, new ShareListener());
    }

    public static void shareToQzone(Activity activity, String title, String summary, String targetUrl, String imagePath) {
        Bundle params = new Bundle();
        // Qzone shares use the image-text type, whose pictures go in a list rather than a single
        // string.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
        ArrayList<String> images = new ArrayList<String>();
        if (!StringTool.isEmptyString(imagePath)) {
            images.add(imagePath);
        }
        // The list is put even when empty, so a share without a picture still sends the key.
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).shareToQzone(activity, params, new ShareListener());
    }

    /**
     * The share result is only logged.
     */
    private static class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Logger.debug(TAG, "share complete");
        }

        @Override
        public void onError(UiError error) {
            // Only a fixed text is logged; the UiError's code and detail are dropped.
            Logger.error(TAG, "share error");
        }

        @Override
        public void onCancel() {
            Logger.debug(TAG, "share cancelled");
        }
    }
}

/*
 * Wraps the WeChat OpenSDK. Each public call first creates and registers a new IWXAPI in the
 * static api field, then either reports whether WeChat is installed or sends a webpage share.
 * shareWebpage checks the title and the installed app, then builds a WXMediaMessage. It attaches
 * an optional thumbnail that is sampled down from a local file and compressed to PNG, and sends
 * the message to a chat or to the timeline. Failures show a toast and return false.
 */
package cn.telleto.android.digitize.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.ToastHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeChatShare {
    /**
     * Replaced on every registerApp2 call; methods read it only right after that call.
     */
    private static IWXAPI api;

    private static void registerApp2(Context context) {
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static boolean isWeChatInstalled(Context context) {
        registerApp2(context);

        return api.isWXAppInstalled();
    }

    // Compresses the bitmap to PNG bytes, optionally recycling it afterwards.
    public static byte[] compressToPng(final Bitmap x, boolean recycle) {
        // PNG is lossless, so quality 100 has no effect. The bitmap cannot be used after this call
        // when recycle is true.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        x.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            x.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream does nothing; the bytes were already copied out.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String createTransactionId(final String type) {
        // Type "webpage" at millis 1000 gives "webpage1000", and a null type gives just "1000".
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }

        return type + System.currentTimeMillis();
    }

    public static boolean shareWebpage(Activity activity, boolean toTimeline, String webpageUrl, String webpageTitle, String webpageDescription, String thumbImagePath) {
        // A null or empty title stops the share with a toast before anything is registered.
        if (TextUtils.isEmpty(webpageTitle) || TextUtils.isEmpty(webpageTitle))
        {
            ToastHelper.getInstance().showToastById(activity, R.string.share_content_empty, 1000);
            return false;
        }

        registerApp2(activity);

        // The API is registered again on every share before the installed check.
        if (!api.isWXAppInstalled())
        {
            ToastHelper.getInstance().showToastById(activity, R.string.share_weixin_none, 1000);
            return false;
        }

        if (!api.isWXAppInstalled()){
            ToastHelper.getInstance().showToastById(activity, R.string.share_weixin_api, 1000);
            return false;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = webpageTitle;
        msg.description = webpageDescription;
        if (FileStorage.fileExists(thumbImagePath)) {
            File file = new File(thumbImagePath);
            // Larger files are sampled down more to keep the thumbnail small
            int scaledFactor = (int)(file.length() / 30720);
            // One sample step per 30720 bytes, at least 4 and doubled when 4 or more: 92160 bytes
            // gives 3, raised to 4; 153600 bytes gives 5, doubled to 10.
            if (scaledFactor < 4) {
                scaledFactor = 4;
            }
            else {
                scaledFactor *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 keeps every fourth pixel in each direction, about a sixteenth of the
            // pixels; the decoder may round the value to a power of two.
            options.inSampleSize = scaledFactor;
            Bitmap bitmap = BitmapFactory.decodeFile(thumbImagePath, options);
            // decodeFile returns null if the file cannot be decoded; the thumbnail is then left
            // out.
            if (bitmap != null) {
                // The decoded bitmap is recycled because only its PNG bytes are kept.
                msg.thumbData = compressToPng(bitmap, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        // true posts to the timeline, false to a chat session.
        req.scene = (toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        // Returns the SDK's result for sending the request.
        return api.sendReq(req);
    }
}

/*
 * Shows the app's shared dialogs and toasts: cache clearing, the WeChat follow prompt, the quit
 * confirmation, the network-settings prompt and the app-store rating prompt. The quit flow ties
 * into AppModeUtils: every showQuitDialog call raises the quit counter, and the call where that
 * counter equals the market count shows the rating dialog instead. Confirming quit runs exitApp,
 * which releases dictionaries, sounds and downloads on a background thread. Only the
 * network-settings dialog is kept in the instance field, so dismissDialog closes that one and no
 * other.
 */
package cn.telleto.android.digitize.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DatabaseHolder;
import app.service.NetworkSpeedChecker;

import cn.telleto.android.digitize.activity.NetworkSettingActivity;
import cn.telleto.android.digitize.activity.ProductTradeActivity;
import cn.telleto.android.digitize.activity.UserMessageActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.LocalSoundSearcher;
import cn.telleto.android.digitize.download.DownloadManager;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.setting.WeChatShare;

import com.welderex.log.api.WelderexLogApi;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ToastHelper {
    private static ToastHelper instance = null;
    /**
     * Holds only the network-settings dialog, so showNetworkSettingDialog can skip building a
     * second one while the first is showing.
     */
    private Dialog dialog;

    public ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if(instance == null) {
            instance = new ToastHelper();
        }

        return instance;
    }

    /**
     * cacheType selects what the confirm button clears: 0 sound files, 1 pictures, 2 the OCR cache
     * (reported with the history message), and 3 all caches; any other value only closes the
     * dialog. messageId supplies the body text, while the title is always clear_cache.
     */
    public void showClearCacheDialog(final Context context, final int cacheType, int messageId) {
        final Dialog clearDialog = new Dialog(context, R.style.RecommendDialogTheme);
        View contentView = View.inflate(context, R.layout.dialog_text, null);
        TextView titleText = (TextView)contentView.findViewById(R.id.dialog_title_text);
        int titleId = R.string.clear_cache;
        titleText.setText(titleId);
        TextView contentText = (TextView)contentView.findViewById(R.id.dialog_content_text);
        String message = context.getString(messageId);
        contentText.setText(message);
        Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDialog.dismiss();
                int selectedType = cacheType;
                switch(selectedType) {
                    case 0:
                        FileStorage.clearSoundDirectory();
                        ToastHelper soundHelper = ToastHelper.getInstance();
                        Context soundContext = context;
                        int soundMessage = R.string.clear_cache_sound_success;
                        // This value goes to Toast.makeText as the duration; Toast treats anything
                        // other than LENGTH_LONG as the short duration.
                        int soundDuration = 1000;
                        soundHelper.showToastById(soundContext, soundMessage, soundDuration);
                        break;
                    case 1:
                        FileStorage.clearPictureFiles();
                        ToastHelper picHelper = ToastHelper.getInstance();
                        Context picContext = context;
                        int picMessage = R.string.clear_cache_pic_success;
                        int picDuration = 1000;
                        picHelper.showToastById(picContext, picMessage, picDuration);
                        break;
                    case 2:
                        FileStorage.clearOcrCache();
                        ToastHelper historyHelper = ToastHelper.getInstance();
                        Context historyContext = context;
                        int historyMessage = R.string.clear_cache_history_success;
                        int historyDuration = 1000;
                        historyHelper.showToastById(historyContext, historyMessage, historyDuration);
                        break;
                    case 3:
                        FileStorage.clearAllCaches();
                        ToastHelper allHelper = ToastHelper.getInstance();
                        Context allContext = context;
                        int allMessage = R.string.clear_cache_all_success;
                        int allDuration = 1000;
                        allHelper.showToastById(allContext, allMessage, allDuration);
                }

            }
        });
        Button cancelButton = (Button)contentView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDialog.dismiss();
            }
        });
        clearDialog.show();
        clearDialog.setContentView(contentView);
    }

    public void dismissDialog() {
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }

    /**
     * Shows the text from getWeixinNotice, or the built-in attention_weixin text when that is
     * empty. Every button path casts the context to ProductTradeActivity and finishes it, so the
     * method must be called with that activity; any other context fails with ClassCastException on
     * click.
     */
    public void showAttentionWeixinDialog(final Context context) {
        final Dialog weixinDialog = new Dialog(context, R.style.MyDialog);
        View contentView = View.inflate(context, R.layout.dialog_text, null);
        TextView contentText = (TextView)contentView.findViewById(R.id.dialog_content_text);
        SettingsStore preferences = SettingsStore.getInstance();
        String notice = preferences.getWeixinNotice();
        boolean empty = StringTool.isEmptyString(notice);
        String message;
        if(empty) {
            message = context.getString(R.string.attention_weixin);
        } else {
            message = notice;
        }

        contentText.setText(message);
        Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
        String sureText = context.getString(R.string.go_attention);
        sureButton.setText(sureText);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinDialog.dismiss();
                boolean installed = WeChatShare.isWeChatInstalled(context);
                if(installed) {
                    // Opens WeChat's launcher activity by explicit component with MAIN and
                    // LAUNCHER, as a home screen would; 268435456 is FLAG_ACTIVITY_NEW_TASK, so
                    // WeChat starts in its own task.
                    Intent intent = new Intent();
                    String packageName = "com.tencent.mm";
                    String className = "com.tencent.mm.ui.LauncherUI";
                    ComponentName component = new ComponentName(packageName, className);
                    String action = "android.intent.action.MAIN";
                    intent.setAction(action);
                    String category = "android.intent.category.LAUNCHER";
                    intent.addCategory(category);
                    int newTaskFlag = 268435456;
                    intent.addFlags(newTaskFlag);
                    intent.setComponent(component);
                    context.startActivity(intent);
                    ProductTradeActivity tradeActivity = (ProductTradeActivity)context;
                    tradeActivity.finish();
                } else {
                    ToastHelper helper = ToastHelper.getInstance();
                    Context toastContext = context;
                    int messageId = R.string.install_weixin;
                    // Duration 1 equals Toast.LENGTH_LONG.
                    byte duration = 1;
                    helper.showToastById(toastContext, messageId, duration);
                    ProductTradeActivity tradeActivity = (ProductTradeActivity)context;
                    tradeActivity.finish();
                }

            }
        });
        Button cancelButton = (Button)contentView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinDialog.dismiss();
                ProductTradeActivity tradeActivity = (ProductTradeActivity)context;
                tradeActivity.finish();
            }
        });
        weixinDialog.show();
        weixinDialog.setContentView(contentView);
    }

    /**
     * Both branches call incrementQueryCount at the end. Example with getMarketTimes 3 and the
     * counter at 0: calls one to three show the quit dialog and raise the counter to 3. The fourth
     * call shows the rating dialog and raises it to 4, and from then on the quit dialog appears
     * again.
     */
    public void showQuitDialog(final Context context) {
        boolean quotaReached = AppModeUtils.isQuotaReached();
        if(quotaReached) {
            ToastHelper helper = getInstance();
            helper.showMarketDialog(context);
            AppModeUtils.incrementQueryCount();
        } else {
            final Dialog quitDialog = new Dialog(context, R.style.MyDialog);
            View contentView = View.inflate(context, R.layout.dialog_text, null);
            TextView contentText = (TextView)contentView.findViewById(R.id.dialog_content_text);
            DigitizeApplication application = DigitizeApplication.getInstance();
            Map downloadTasks = application.getDownloadTasks();
            String confirmation = context.getString(R.string.quit_confirmation);
            String message;
            // The download warning is chosen when the application's task map holds any entry; a
            // null map is treated as empty.
            if(downloadTasks != null && downloadTasks.size() > 0) {
                message = context.getString(R.string.quit_confirmation_down_tip);
            } else {
                message = confirmation;
            }

            contentText.setText(message);
            Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // exitApp hands its cleanup to a thread, so finish() and the log upload run
                    // without waiting for it.
                    quitDialog.dismiss();
                    ToastHelper helper = ToastHelper.this;
                    helper.exitApp();
                    Activity activity = (Activity)context;
                    activity.finish();
                    WelderexLogApi.uploadLog();
                }
            });
            Button cancelButton = (Button)contentView.findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitDialog.dismiss();
                }
            });
            quitDialog.setContentView(contentView);
            quitDialog.show();
            AppModeUtils.incrementQueryCount();
        }

    }

    /**
     * Starts the network speed test on the caller's thread. Then, on a new thread, it clears
     * DictionaryManager, releases LocalSoundSearcher, and stops and removes each download task.
     * Finally it resets the application state and reinitialises DatabaseHolder. The reset runs
     * after the downloads are handled, whether or not there were any.
     */
    public void exitApp() {
        NetworkSpeedChecker speedChecker = NetworkSpeedChecker.getInstance();
        speedChecker.startSpeedTest();
        (new Thread() {
            public void run() {
                DictionaryManager dictionaryManager = DictionaryManager.getInstance();
                dictionaryManager.clearAll();
                LocalSoundSearcher soundSearcher = LocalSoundSearcher.getInstance();
                soundSearcher.releaseAll();
                DigitizeApplication application = DigitizeApplication.getInstance();
                Map downloadTasks = application.getDownloadTasks();
                if(downloadTasks.size() > 0) {
                    Collection keys = downloadTasks.keySet();
                    Iterator iterator = keys.iterator();

                    // The outer loop body runs once: it drains the iterator, then resets and
                    // returns.
                    while(true) {
                        while(iterator.hasNext()) {
                            String key = (String)iterator.next();
                            DownloadManager task = (DownloadManager)downloadTasks.get(key);
                            if(task != null) {
                                task.stop();
                                downloadTasks.remove(key);
                            }
                        }

                        DigitizeApplication app = DigitizeApplication.getInstance();
                        app.resetState();
                        DatabaseHolder.initSubsystems();
                        return;
                    }
                } else {
                    DigitizeApplication app = DigitizeApplication.getInstance();
                    app.resetState();
                    DatabaseHolder.initSubsystems();
                }

            }

        }).start();
    }

    /**
     * Does nothing for a null or finishing activity, or while the previous network dialog is still
     * showing. Otherwise it replaces the field with a new cancelable dialog. Both buttons dismiss
     * the dialog held in the field; the confirm button first opens NetworkSettingActivity.
     */
    public void showNetworkSettingDialog(final Activity activity) {
        if(activity != null && !activity.isFinishing()) {
            if(this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = new Dialog(activity, R.style.MyDialog);
                View contentView = View.inflate(activity, R.layout.dialog_setting_netword, null);
                this.dialog.setContentView(contentView);
                Dialog settingDialog = this.dialog;
                boolean cancelable = true;
                settingDialog.setCancelable(cancelable);
                Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
                ImageView closeButton = (ImageView)contentView.findViewById(R.id.setting_network_close);
                sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, NetworkSettingActivity.class);
                        activity.startActivity(intent);
                        Dialog shownDialog = ToastHelper.this.dialog;
                        shownDialog.dismiss();
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog shownDialog = ToastHelper.this.dialog;
                        shownDialog.dismiss();
                    }
                });
                this.dialog.show();
            }
        }

    }

    /**
     * Resolves messageId through the given context's resources before building the toast.
     */
    public void showToastById(Context context, int messageId, int duration) {
        String message = context.getString(messageId);
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    public void showToast(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    public void showMarketDialog(final Context context) {
        final Dialog marketDialog = new Dialog(context, R.style.MyDialog);
        View contentView = View.inflate(context, R.layout.dialog_support_market, null);
        Button sureButton = (Button)contentView.findViewById(R.id.sureBtn);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marketDialog.dismiss();

                try {
                    StringBuilder urlBuilder = new StringBuilder();
                    String prefix = "market://details?id=";
                    String packageName = context.getPackageName();
                    String url = urlBuilder.append(prefix).append(packageName).toString();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets the start succeed even when
                    // the context is not an Activity.
                    int newTaskFlag = 268435456;
                    intent.addFlags(newTaskFlag);
                    context.startActivity(intent);
                } catch (Exception e) {
                    String tag = "showShareDialog";
                    Logger.error(tag, e);
                    ToastHelper helper = ToastHelper.getInstance();
                    Context toastContext = context;
                    int messageId = R.string.ping_fen_no_market;
                    int duration = 1000;
                    helper.showToastById(toastContext, messageId, duration);
                }

            }
        });
        Button cancelButton = (Button)contentView.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserMessageActivity.class);
                context.startActivity(intent);
                marketDialog.dismiss();
            }
        });
        marketDialog.setContentView(contentView);
        marketDialog.show();
    }

}

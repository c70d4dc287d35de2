/*
 * Builds the settings screen as a fragment: its layout rows are bound in initViews, and one shared
 * click listener sends each row id to another activity, a dialog or an update check. The update
 * check runs an HttpTask with this fragment as its listener, and results come back through
 * onSuccess2 and onFailure keyed by request code. The updateTask field is the shared in-flight
 * marker: checkUpdate sets it, and both callbacks clear it. onResume refreshes the badges and the
 * logout row each time the fragment returns, so onCreateView must already have run initViews.
 * Logout goes through one of two confirmation dialogs, chosen by the user's isBuy flag.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.UserDao;
import app.dictionary.parser.ServerConfigParser;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.fragment.BaseFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.service.DictService;
import cn.telleto.android.digitize.setting.ClearCacheAdapter;
import cn.telleto.android.digitize.setting.QuickSearchNotification;
import cn.telleto.android.digitize.setting.SlipButton;
import cn.telleto.android.digitize.setting.ViewSettingItemComplex;
import cn.telleto.android.digitize.setting.ViewSettingItemSimple;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ServiceUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;

import java.util.List;

public class SettingActivity extends BaseFragment implements HttpTaskListener {
    /**
     * Every item here is assigned from the inflated layout in initViews. onResume reads
     * softwareUpdateItem, userFeedbackItem and logoutView, so those must be bound before the first
     * resume.
     */
    private ViewSettingItemSimple shareItem, clearCacheItem, activeSoftwareItem,
            softwareUpdateItem, appRecommendItem, appIntroItem, userFeedbackItem,
            usingHelpItem, copyrightItem, systemMsgItem, aboutItem,accountItem,notifyStudyItem,offlineDownloadItem;
    private View logoutView;
    /**
     * Index chosen in the clear-cache dialog, mapped by clearCache as 0 sound, 1 picture, 2
     * history, 3 all. It starts at 0 and is never reset when the dialog reopens, so the last
     * choice carries over.
     */
    public int selectedCacheIndex = 0;
    /**
     * Non-null only while an update check is in flight; checkUpdate returns early on it, and
     * onSuccess2 and onFailure set it back to null.
     */
    private HttpTask updateTask;
    private ViewSettingItemComplex notificationItem;


    /**
     * The choice rests on the host's loggedIn flag, not on the user field that the other handlers
     * test. The cast requires the host activity to be a BaseActivity.
     */
    private void openProductPage() {
        Intent intent = new Intent();

        if (((BaseActivity) getActivity()).loggedIn) {

            intent.setClass(getContext(), AccountManagerActivity.class);
            startActivity(intent);

        } else {
            intent.setClass(getContext(), ProductTradeActivity.class);
            startActivity(intent);
        }

    }


    /**
     * A row tap only records the position and redraws the list. Nothing is cleared until the sure
     * button dismisses the dialog and passes the stored index to clearCache. Cancel only
     * dismisses.
     */
    private void showClearCacheDialog() {
        final Dialog dlg = new Dialog(getContext(), R.style.MyDialog);
        View v = View.inflate(getContext(), R.layout.dialog_list, null);

        TextView titleText = (TextView) v.findViewById(R.id.dialog_title_text);
        titleText.setText(R.string.clear_cache);

        ListView lv = (ListView) v.findViewById(R.id.dialog_list);
        final ClearCacheAdapter adapter = new ClearCacheAdapter(this);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCacheIndex = position;
                // Redraws the rows so the adapter, which was built with this fragment, can show
                // the new selection.
                adapter.notifyDataSetChanged();
            }
        });

        Button sure = (Button) v.findViewById(R.id.sureBtn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                clearCache(selectedCacheIndex);
            }
        });

        Button cancel = (Button) v.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        // The content view is set only after show has been called.
        dlg.setContentView(v);
    }

    /**
     * Picks the message resource for the index, for example 2 gives clear_cache_history. An index
     * outside 0 to 3 leaves clearInfo at 0. The index and message are both passed on to
     * ToastHelper, which does the rest.
     */
    private void clearCache(int index) {
        int clearInfo = 0;
        switch (index) {
            case 0:
                clearInfo = R.string.clear_cache_sound;
                break;
            case 1:
                clearInfo = R.string.clear_cache_picture;
                break;
            case 2:
                clearInfo = R.string.clear_cache_history;
                break;
            case 3:
                clearInfo = R.string.clear_cache_all;
                break;
        }

        ToastHelper.getInstance().showClearCacheDialog(getContext(), index, clearInfo);

    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.centerTitle)).setText(R.string.setting_title);
        // Both title-bar buttons are hidden but still take up their space.
        view.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.setting_content_zone)
                .setBackgroundColor(getResources().getColor(R.color.default_background));

        accountItem=(ViewSettingItemSimple)view.findViewById(R.id.setting_account);
        shareItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_share);
        notificationItem = (ViewSettingItemComplex) view.findViewById(R.id.setting_notification);
        notifyStudyItem=(ViewSettingItemSimple)view.findViewById(R.id.setting_notify_study);
        offlineDownloadItem=(ViewSettingItemSimple)view.findViewById(R.id.setting_offline_file_download);
        clearCacheItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_clear_cache);
        activeSoftwareItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_active_software);
        softwareUpdateItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_software_update);
        appRecommendItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_app_recommend);
        appIntroItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_app_intro);
        userFeedbackItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_user_feedback);
        usingHelpItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_using_help);
        copyrightItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_copyright);
       systemMsgItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_system_msg);
        aboutItem = (ViewSettingItemSimple) view.findViewById(R.id.setting_about);
        logoutView = view.findViewById(R.id.rv_logout);
        // The logout row and every simple row share itemClickListener, which dispatches on view
        // id. The complex notification row uses a change listener instead.
        logoutView.setOnClickListener(itemClickListener);

        accountItem.setOnClickListener(itemClickListener);
        shareItem.setOnClickListener(itemClickListener);
        notifyStudyItem.setOnClickListener(itemClickListener);
        offlineDownloadItem.setOnClickListener(itemClickListener);
        clearCacheItem.setOnClickListener(itemClickListener);
        activeSoftwareItem.setOnClickListener(itemClickListener);
        softwareUpdateItem.setOnClickListener(itemClickListener);
        appRecommendItem.setOnClickListener(itemClickListener);
        appIntroItem.setOnClickListener(itemClickListener);
        userFeedbackItem.setOnClickListener(itemClickListener);
        usingHelpItem.setOnClickListener(itemClickListener);
        copyrightItem.setOnClickListener(itemClickListener);
        systemMsgItem.setOnClickListener(itemClickListener);
        aboutItem.setOnClickListener(itemClickListener);

        // Each toggle updates the quick-search notification at once and also stores the choice, so
        // StartActivity shows the same state on the next launch.
        notificationItem.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checked) {
                QuickSearchNotification.show(DigitizeApplication.getInstance(), checked);
                SettingsStore.getInstance().setShowQuickSearch(checked);
            }
        });


        // The switch starts from the stored preference, not from a default.
        boolean isShowQuickSearch = SettingsStore.getInstance().isShowQuickSearch();

        notificationItem.setChecked(isShowQuickSearch);
    }

    private void openRecommend() {
        Intent intent = new Intent(getContext(), RecommendActivity.class);
        startActivity(intent);
    }

    /**
     * Every row id set in initViews has a case below; an id with no case does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Needs both a host activity and a user, otherwise the tap does nothing. isBuy
                // equal to 1 picks promptLogout; any other value picks confirmLogout.
                case R.id.rv_logout:
                    if (getActivity() != null) {
                        if (((BaseActivity) getActivity()).user != null) {
                            if (((BaseActivity) getActivity()).user.isBuy == 1) {
                                promptLogout(((BaseActivity) getActivity()).user.uid,
                                        ((BaseActivity) getActivity()).user.loginType);
                            } else {
                                confirmLogout(((BaseActivity) getActivity()).user.uid,
                                        ((BaseActivity) getActivity()).user.loginType);
                            }
                        }
                    }
                    break;
                case R.id.setting_about: {
                    Intent info = new Intent(getContext(), HelpOrAboutActivity.class);
                    info.putExtra("extra_help_type", "txt/about.txt");
                    startActivity(info);
                }
                break;
                // With a user, this opens account management directly. Without one, it opens login
                // with request code 0, and onActivityResult opens account management once login
                // returns RESULT_OK.
                case R.id.setting_account: {
                    if (getActivity() != null && ((BaseActivity) getActivity()).user != null) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), AccountManagerActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), LoginActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
                break;
                case R.id.setting_share:
                    ((BaseActivity) getActivity()).showShareDialog();
                    break;
                case R.id.setting_notify_study:
                    Intent intent2noti=new Intent(getContext(), NotifySettingActivity.class);
                    startActivity(intent2noti);
                    break;
                case R.id.setting_offline_file_download:
                    Intent intent2ol=new Intent(getContext(), NewOffLineDownActivity.class);
                    startActivity(intent2ol);
                    break;
                case R.id.setting_clear_cache:
                    showClearCacheDialog();
                    break;
                case R.id.setting_active_software:
                    openProductPage();
                    break;
                case R.id.setting_software_update:
                    checkUpdate();
                    break;
                case R.id.setting_app_recommend:
                    openRecommend();
                    break;
                // showImage false opens the guidance screen from settings; StartActivity passes
                // true on the upgrade path.
                case R.id.setting_app_intro: {
                    Intent info = new Intent(getContext(), UserGuidanceActivity.class);
                    info.putExtra("showImage", false);
                    startActivity(info);
                }
                break;
                case R.id.setting_user_feedback:
                    Intent inent = new Intent(getContext(), UserMessageActivity.class);
                    startActivity(inent);
                    break;
                case R.id.setting_using_help: {
                    Intent info = new Intent(getContext(), HelpOrAboutActivity.class);
                    info.putExtra("extra_help_type", "txt/help.txt");
                    startActivity(info);
                }
                break;
                case R.id.setting_copyright: {
                    Intent info = new Intent(getContext(), HelpOrAboutActivity.class);
                    info.putExtra("extra_help_type", "txt/copyright.txt");
                    startActivity(info);
                }
                break;
                case R.id.setting_system_msg: {
                    Intent info = new Intent(getContext(), HelpOrAboutActivity.class);
                    info.putExtra("extra_help_type", "settings_system_msg");
                    startActivity(info);
                }
                break;
            }
        }
    };

    /**
     * The guards run in order: a check already in flight, then no network, then a running download
     * service. Only when all three pass is a request sent.
     */
    private void checkUpdate() {
        if (updateTask != null) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(getActivity());
            return;
        }

        // The class-name string must match DictService, which is the service that the update
        // dialog's sure button starts. While it runs, a toast is shown and no task is created.
        if (ServiceUtil.isServiceRunning(getContext(), "cn.telleto.android.digitize.service.DictService")) {
            ToastHelper.getInstance().showToastById(getContext(), R.string.is_dict_downLoading, 1000);
        } else {
            // The loading indicator is dismissed in onSuccess2 and onFailure alike.
            showLoadingRes(R.string.update_checking);
            // Request code 13 is what onSuccess2 and onFailure switch on; the current time is
            // passed as the task's argument.
            updateTask = new HttpTask(13, new Object[]{System.currentTimeMillis()}, this);
            updateTask.execute(URLFactory.getUpdateUrl());

        }
    }

    /**
     * 显示更新前对话框
     *
     * @param force
     * @param newVersion
     * @param newVersionUrl
     * @param list
     */
    private void showUpdateDialog(final boolean force, String newVersion, final String newVersionUrl, List<String> list) {
        // Builds an HTML string with the version line, then one numbered line per description
        // entry. For example, the list ["A","B"] adds "1:A<br>2:B<br>". Any exception is logged
        // and no dialog appears.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.update_find_new_version));
            sb.append(newVersion);
            sb.append("<br>");
            if (list != null && list.size() > 0) {
                sb.append(getString(R.string.update_content));
                sb.append("<br>");
                for (int i = 0; i < list.size(); i++) {
                    sb.append((i + 1) + ":");
                    sb.append(list.get(i));
                    sb.append("<br>");
                }
            }

            // The text goes through StringTool.toHalfWidth before it is parsed as HTML.
            String content = StringTool.toHalfWidth(sb.toString());

            final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
            View v = View.inflate(getContext(), R.layout.update_dialog, null);
            TextView tv = (TextView) v.findViewById(R.id.update_dialog_content_text);
            tv.setGravity(Gravity.LEFT);
            tv.setText(Html.fromHtml(content));
            // Makes links in the HTML description clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            Button sure = (Button) v.findViewById(R.id.update_dialog_sure);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the download URL to DictService. The intent is built on the
                    // application context, but it is started from the host activity.
                    Intent service = new Intent(DigitizeApplication.getInstance(), DictService.class);
                    service.putExtra("extra_apk_url", newVersionUrl);
                    getActivity().startService(service);
                    dialog.dismiss();
                }
            });
            Button cancel = (Button) v.findViewById(R.id.update_dialog_cancel);
            // A forced update hides cancel and ignores outside taps. Its key listener returns true
            // for every key, Back included, so only the sure button can close the dialog.
            if (force) { // 强制更新
                cancel.setVisibility(View.GONE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
            } else {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.setContentView(v);
            dialog.show();
        } catch (Exception e) {
            Logger.error("SettingActivity", e);
        }
    }

    @Override
    public void onFailure(int code) {
        // Clearing the task first lets the next tap start a new check. Code 13 is the update
        // check; code 36 shows the loading-failure toast; any other code only resets the state.
        updateTask = null;
        dismissLoading();
        if (code == 13) {
            ToastHelper.getInstance().showToastById(getContext(), R.string.check_update_error, 1000);
        } else if (code == 36) {
            ToastHelper.getInstance().showToastById(getContext(), R.string.home_loading_word_fail, 1000);
        }
    }

    @Override
    public void onSuccess2(int code, ResponseData data) {
        // As in onFailure, the marker and the loading indicator are cleared before the result is
        // read.
        updateTask = null;
        dismissLoading();
        if (code == 13) {
            // For code 13 the response payload is expected to be a ServerConfigParser.
            ServerConfigParser parser = (ServerConfigParser) data.data;
            // A non-empty up-to-date message means no update: the stored new-version flag and the
            // badge are cleared, and the server's message is shown as a toast.
            if (parser.getUpToDate() != null && parser.getUpToDate().length() > 0) {
                SettingsStore.getInstance().setIsNewVersion(false);
                softwareUpdateItem.setNewBadgeVisible(false);
                ToastHelper.getInstance().showToast(getContext(), parser.getUpToDate(), 1000);
            } else {
                String newVersion = parser.getVersion();
                String oldVersion = AppInfo.getVersionName();
                // Versions are compared part by part, numerically where both parts are digits, so
                // "1.10" sorts above "1.9"; only a server version strictly greater than the
                // installed name opens the dialog, and a null version opens nothing.
                if (newVersion != null && DataBusiness.compareVersion(newVersion, oldVersion) > 0) {
                    // The last update time is stored only when a newer version is found, before
                    // the dialog opens.
                    SettingsStore.getInstance().setLastUpdateTime(System.currentTimeMillis());
                    // Fallback download address, used only when the parser's URL is null or empty.
                    String newVersionUrl = "https://downloads.example/phone/files/app.apk";
                    if (parser.getUrl() != null && parser.getUrl().length() > 0) {
                        newVersionUrl = parser.getUrl();
                    }
                    showUpdateDialog(parser.isForce(), newVersion, newVersionUrl, parser.getDesc());
                }
            }
        } else if (code == 36) {
            // For code 36, success opens the product trade page, and failure shows the same toast
            // as onFailure does for 36.
            if (data.success == true) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ProductTradeActivity.class);
                startActivity(intent);
            } else {
                ToastHelper.getInstance().showToastById(getContext(), R.string.home_loading_word_fail, 1000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from the account row's login launch; any other code is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getContext(), AccountManagerActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the container adds the returned view. initViews must
        // run here because onResume uses the bound items.
        View view = inflater.inflate(R.layout.setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so returning from another screen refreshes the update badge from
        // the stored flag, the feedback badge when any message is unread, and the logout row,
        // which is visible only when the host has a user.
        softwareUpdateItem.setNewBadgeVisible(SettingsStore.getInstance().isNewVersion());
        userFeedbackItem.setNewBadgeVisible(UserDao.countUnreadMessages() > 0);
        if (getActivity() != null) {
            if (((BaseActivity) getActivity()).user != null) {
                logoutView.setVisibility(View.VISIBLE);
            } else {
                logoutView.setVisibility(View.GONE);
            }
        } else {
            logoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Plain confirmation used when isBuy is not 1. Sure clears the stored account for the login
     * type, invalidates auth, hides the logout row, refreshes the host's user state and then
     * dismisses. Any exception in these steps is caught, which skips the dismiss.
     */
    public void confirmLogout(final String uid, final String loginType) {
        final Dialog dlg = new Dialog(getContext(), R.style.MyDialog);
        View v = View.inflate(getContext(), R.layout.dialog_text, null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_content_text);
        tv.setText(R.string.is_logout);
        Button sure = (Button) v.findViewById(R.id.sureBtn);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AccountInfo account = null;
                    account.clearAccount(getContext(), loginType);
                    UserDao.invalidateAuth();
                    logoutView.setVisibility(View.GONE);
                    ((BaseActivity) getActivity()).refreshUserState();
                    dlg.dismiss();
                } catch (Exception e) {
                }
            }
        });

        Button cancel = (Button) v.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        dlg.setContentView(v);
    }

    /**
     * Used when isBuy is 1; the sure button is relabelled and the tip text differs. It runs the
     * same steps as confirmLogout, but refreshes the host's user state before it hides the logout
     * row.
     */
    public void promptLogout(final String uid, final String loginType) {
        final Dialog dlg = new Dialog(getContext(), R.style.MyDialog);
        View v = View.inflate(getContext(), R.layout.dialog_text, null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_content_text);
        tv.setText(R.string.logout_tip);
        Button sure = (Button) v.findViewById(R.id.sureBtn);
        sure.setText(R.string.logout);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AccountInfo account = null;
                    account.clearAccount(getContext(), loginType);
                    UserDao.invalidateAuth();
                    ((BaseActivity) getActivity()).refreshUserState();
                    logoutView.setVisibility(View.GONE);
                    dlg.dismiss();
                } catch (Exception e) {
                }
            }
        });

        Button cancel = (Button) v.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        dlg.setContentView(v);
    }
}

/*
 * Shared base for fragments: reads user state from a BaseActivity host, opens the word detail
 * screen, and keeps at most one non-cancelable loading dialog.
 */
package cn.telleto.android.digitize.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.telleto.android.digitize.activity.BaseActivity;
import cn.telleto.android.digitize.activity.WordDetailActivity;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.view.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Returns the host's userId, or "0" when the fragment is detached or hosted by another
     * activity type.
     */
    public String getMode() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).userId;
        }
        return "0";
    }

    /**
     * Drops the reference only when the dialog is showing; a created but hidden dialog stays and
     * is shown again by showLoading with its original text.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    private LoadingDialog loadingDialog = null;

    public Boolean getFlag() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).hasUser;
        }
        return false;
    }

    public void openWordDetail(String key, boolean zResult) {

        openWordDetailWithOptions(key, true, zResult);
    }

    /**
     * focusWebView travels as extra_show_search_title and quickSearch as extra_quick_search;
     * extra_mode is always false here.
     */
    public void openWordDetailWithOptions(String key, boolean focusWebView, boolean quickSearch) {

        Intent in = new Intent();
        in.putExtra("extra_mode", false);
        in.putExtra("extra_search_key", key);
        in.putExtra("extra_show_search_title", focusWebView);
        in.putExtra("extra_quick_search", quickSearch);

        in.setClass(getContext(), WordDetailActivity.class);
        startActivity(in);
    }

    public void showLoadingRes(int msgId) {
        String des = getString(msgId);
        showLoading(des);
    }

    public void showLoading(String des) {
        // Dismissing first keeps a single dialog on screen, replacing one already shown with the
        // new message.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this.getActivity(), R.style.MyDialog, des);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.showSafely();
    }
}

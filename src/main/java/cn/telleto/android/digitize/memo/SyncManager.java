/*
 * Runs one sync request at a time and reports its outcome to a listener, with a message chosen by
 * sync type. startSync refuses to begin while a request is pending or the network is down.
 * Otherwise it notifies the listener, launches an HttpTask with itself as the callback and sets
 * the syncing flag. Either callback clears the flag and drops the task, so a new sync can start.
 */
package cn.telleto.android.digitize.memo;

import android.app.Activity;

import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ToastHelper;

public class SyncManager implements HttpTaskListener {
    private static final String logTag = "d";
    private HttpTask httpTask;
    /** 当前同步的类型 */
    private SyncType syncType;
    /** 同步是否进行中 */
    private boolean syncing;
    /** 同步监听器 */
    private SyncListener listener;
    /** 上下文 */
    private Activity activity;

    public SyncManager(Activity context) {
        this.activity = context;
        this.syncing = false;
        // Defaults to the SYNC_SCB strings until setSyncType is called; all three resource-id
        // getters switch on this value.
        this.syncType = SyncType.SYNC_SCB;
    }

    /**
     * 获取同步失败提示资源id
     */
    public int getFailResId() {
        int failResId = R.string.sync_fail;
        // The SYNC_SCB case rewrites the same default, so the switch changes the result only for
        // SYNC_PLAN.
        switch (this.syncType) {
            case SYNC_SCB:
                failResId = R.string.sync_fail;
                break;
            case SYNC_PLAN:
                failResId = R.string.word_plan_sync_fail;
                break;
        }
        return failResId;
    }

    /**
     * 获取同步中提示资源id
     */
    public int getSyncingResId() {
        int syncingResId = R.string.syncing;
        switch (this.syncType) {
            case SYNC_SCB:
                syncingResId = R.string.syncing;
                break;

            case SYNC_PLAN:
                syncingResId = R.string.word_plan_syncing;
                break;
        }
        return syncingResId;
    }

    /**
     * 获取同步成功提示资源id
     */
    public int getSuccessResId() {
        int successResId = R.string.sync_success;
        switch (this.syncType) {
            case SYNC_SCB:
                successResId = R.string.sync_success;
                break;

            case SYNC_PLAN:
                successResId = R.string.word_plan_sync_success;
                break;
        }
        return successResId;
    }

    public boolean isSyncing() {
        return syncing;
    }

    @Override
    public void onFailure(int type) {
        if (this.listener != null) {
            Logger.debug(logTag, "OnHttpResponse-->OnSyncFailed");
            // The message follows the syncType current at callback time, not the type in effect
            // when the sync started.
            this.listener.onSyncFailed(this.activity.getString(getFailResId()));
        }
        setSyncing(false);
        this.httpTask = null;
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }

    @Override
    public void onSuccess2(int type, ResponseData data) {

        // Success depends on the response message equalling DataBusiness.SUCCESS_CODE; any other
        // message is reported the same way as a transport failure.
        if (DataBusiness.SUCCESS_CODE.equals(data.message)) {
            if (this.listener != null) {
                Logger.debug(logTag, "OnHttpResponse-->onSyncSuccess");
                this.listener.onSyncSuccess(this.activity.getString(getSuccessResId()));

            }
        } else {
            if (this.listener != null) {
                Logger.debug(logTag, "OnHttpResponse-->OnSyncFailed");
                this.listener.onSyncFailed(this.activity.getString(getFailResId()));
            }
        }
        // Cleared after the listener runs, so isSyncing still reports true inside onSyncSuccess
        // and onSyncFailed.
        setSyncing(false);
        this.httpTask = null;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * 开始同步；同步进行中或无网络时只给出提示
     */
    public void startSync(String url, String path) {

        Logger.debug(logTag, "startSync");
        // A null url or the literal "0" becomes an empty string, and a null path becomes empty, so
        // the task always gets two non-null strings.
        String tmpUrl = url == null || "0".equals(url) ? "" : url;
        String tmpFileName = path == null ? "" : path;

        // A pending sync only shows a toast, and a missing network only opens the settings dialog;
        // in both cases the listener is not called.
        if (isSyncing()) {
            ToastHelper.getInstance().showToastById(this.activity, R.string.sync_tip, 1000);
            return;
        } else if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this.activity);
            return;
        }

        if (this.listener != null) {
            this.listener.onSyncStarted();
        }

        this.httpTask = new HttpTask(14, new Object[]{tmpUrl, tmpFileName}, this);
        this.httpTask.execute("");
        setSyncing(true);
    }

    public static enum SyncType {SYNC_SCB, SYNC_PLAN}

    public interface SyncListener {
        void onSyncStarted();

        void onSyncSuccess(String successTxt);

        void onSyncFailed(String failTxt);
    }
}

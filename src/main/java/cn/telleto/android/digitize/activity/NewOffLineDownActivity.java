/*
 * Shows the list of downloadable CiKu packs and the on-screen progress while one installs. The
 * list is read first from a cached cikulist.xml. If that file is absent or will not parse, the
 * stored CiKu MD5 is blanked and an HttpTask of type 36 fetches the list, and onSuccess2 or
 * onFailure closes the request dialog and builds a NewCiKuListAdapter. Install progress arrives as
 * messages on the public handler: MSG_PROGRESS turns the shared total and progress fields into a
 * percentage or a tip text for showLoadingMessage, and MSG_RESET clears the installing flags and
 * hides the wait view. The Back key reads those same flags to choose between a confirm dialog,
 * cancelling a request, hiding progress or finishing.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.UserDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.download.DownloadInfo;
import cn.telleto.android.digitize.download.NewCiKuListAdapter;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.util.List;

public class NewOffLineDownActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener, HttpTaskListener {
    /**
     * Holds the percentage area. showLoadingMessage hides it for tip-text stages and shows it for
     * numeric ones.
     */
    public View parentLayout;
    NewCiKuListAdapter adapter;
    /**
     * Static, so it can be read without an instance. It is refreshed from UserDao on every
     * onResume and after a successful result for request code 27.
     */
    public static boolean isLoggedIn = false;
    /**
     * True when the active account has isBuy == 1, or when any non-empty order id is stored, even
     * with no logged-in user.
     */
    public static boolean hasPhoneBinding = false;
    private ListView listView = null;
    private Button leftButton;
    private TextView titleView;
    private TextView progressText;
    private TextView tipInitText;
    private TextView tipInstallText;
    private TextView titleInstallText;
    private ProgressBar progressBarInstall;
    private ProgressBar progressBar;
    private View waitView;
    /**
     * Optional text shown under the percentage bar. When it is null, tipInstallText keeps its
     * previous text.
     */
    public String installTip;
    /**
     * total and progress are read by the handler and the Back dialog. A number is shown only when
     * total > 0 and 0 <= progress <= total. Otherwise the vocabulary-file tip is shown.
     */
    public int total;
    public int progress;
    /**
     * Index of the selected list row, or -1 for none. onItemClick toggles it.
     */
    public int selectedPosition = -1;
    /**
     * Holds the single list request in flight. It is nulled when the request succeeds, fails or is
     * cancelled, so Back never cancels a finished task.
     */
    private HttpTask requestTask = null;
    public final int MSG_PROGRESS = 0x1;
    public final int MSG_RESET = 0x2;
    /**
     * While this is true, Back opens a confirm dialog instead of closing anything.
     */
    public boolean installing = false;
    /** Cleared by the adapter when installing a pack fails. */
    public boolean installComplete = false;
    /** Read by OfflineDictInstaller between words; true stops the import. */
    public boolean cancelled = false;
    /**
     * Set true when the Back confirm dialog opens, and false on its cancel button or on MSG_RESET.
     */
    public boolean dialogShowing = false;
    /**
     * Created lazily by showLoadingDialog and nulled whenever it is dismissed, so the next request
     * builds a fresh dialog with its own message.
     */
    public LoadingDialog loadingDialog = null;
    // 设置 handler
    public Handler handler = new Handler() {
        // 接收到消息后处理
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    String strProgress = "";
                    // Any out-of-range count shows the tip text instead of a number. For example,
                    // total 0 shows the tip and avoids a division by zero.
                    if(total <= 0 || progress < 0 || total < progress){
                        strProgress = getString(R.string.ciku_vocabulary_file);
                    }else{
                        // Float arithmetic keeps 100 * progress from overflowing int and then
                        // truncates. For example, 333 of 1000 gives 33.3, which becomes 33.
                        int per = (int) (100f * progress / total);
                        strProgress = "" + per;
                    }
                    showLoadingMessage(strProgress);
                    break;
                case MSG_RESET:
                    // Ends an install. Clearing both flags lets Back close the screen again, and
                    // dismissLoadingDialog hides the wait view and zeroes the bar.
                    installing = false;
                    dialogShowing = false;
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ciku_down_layout);
        listView = (ListView) findViewById(R.id.ciku_list);
        listView.setOnItemClickListener(this);
        waitView = findViewById(R.id.requstingWaitView_install);
        progressText = (TextView) findViewById(R.id.num_progress);
        tipInitText = (TextView) findViewById(R.id.tip_init);
        tipInstallText = (TextView) findViewById(R.id.tip_install);
        progressBarInstall = (ProgressBar) findViewById(R.id.progress_bar_install);
        progressBar = (ProgressBar) findViewById(R.id.sb_progress);
        titleInstallText = (TextView) findViewById(R.id.title_install);
        parentLayout = findViewById(R.id.parent_layout);

        leftButton = (Button) this.findViewById(R.id.left_btn);
        leftButton.setText(getString(R.string.back));
        leftButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.centerTitle);
        titleView.setText(getString(R.string.ciku_title));
        // Called after every view lookup, because it may attach an adapter to listView at once.
        loadCiKuList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads login state each time the screen returns to the foreground, so the static flags
        // follow the current UserDao state.
        refreshLoginState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // adapter is null if no list was ever loaded. Its receiver is unregistered before the
        // activity is torn down.
        if (adapter != null) {
            adapter.unregisterNumberReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (null != adapter) {
            DownloadInfo info = (DownloadInfo) adapter.getItem(position);
            // Rows whose flag is "0" or "5" cannot be selected. Tapping them leaves the selection
            // unchanged.
            if(info.flag.equals("0") || info.flag.equals("5")){
                return;
            }
            // Tapping the selected row again clears the selection to -1. Tapping another row moves
            // the selection there. notifyDataSetChanged then redraws every row.
            selectedPosition = selectedPosition == position ? -1 : position;
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshLoginState() {
        AccountInfo account = UserDao.getActiveUser();
        if (account != null) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        String orderId = UserDao.getOrderId();
        if ((account != null && account.isBuy == 1)
                || !TextUtils.isEmpty(orderId)) {
            hasPhoneBinding = true;
        } else {
            hasPhoneBinding = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 从登录页返回
            if (requestCode == 27) {
                refreshLoginState();
                // When the result asks for phone binding, the same intent, extras included, is
                // redirected to AccountManagerActivity.
                if (data != null
                        && data.getBooleanExtra("bindPhone", false)) {
                    data.setClass(this, AccountManagerActivity.class);
                    startActivity(data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadCiKuList() {
        String fileName = "cikulist.xml";
        // A null path means no cached list exists, so the code falls back to a network request.
        String filePath = FileStorage.getTypedPath(fileName, 5);
        if (filePath == null) {
            SettingsStore.getInstance().setCikuMd5("");
            requestCiKuList();
            return;
        }
        String content = FileStorage.readFile(filePath);
        ResponseData data = DataBusiness.loadCikuList(content,
                new ResponseData());
        // On success, data.data holds the parsed List<DownloadInfo>. A fresh adapter replaces any
        // earlier one.
        if (data.message == DataBusiness.SUCCESS_CODE) {
            @SuppressWarnings("unchecked")
            List<DownloadInfo> list = (List<DownloadInfo>) data.data;
            adapter = null;
            adapter = new NewCiKuListAdapter(this, list);
            listView.setAdapter(adapter);
        } else { // 列表文件解析失败
            // The unparsable cache file is deleted so later loads do not parse it again. A fresh
            // list is then requested.
            FileStorage.deletePath(filePath);
            SettingsStore.getInstance().setCikuMd5("");
            requestCiKuList();
        }
    }

    private void requestCiKuList() {
        // With no network, only the network settings dialog appears. No request is made and no
        // loading dialog is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        // 终止上一次请求
        if (requestTask != null) {
            requestTask.cancelTask();
            requestTask = null;
        }
        // The dialog is shown before execute, so onFailure or onSuccess2 always has a dialog to
        // close.
        showLoadingDialog(R.string.net_requesting);
        // 36: 词库列表请求
        requestTask = new HttpTask(
                36, this);
        requestTask
                .execute(new String[]{URLFactory.getCikubaoUrl()});
    }

    private void showLoadingDialog(int message) {
        // The message argument only takes effect when a new dialog is built. An existing instance
        // keeps its old text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,
                    R.style.MyDialog, getString(message));
        }
        loadingDialog.showSafely();
    }

    private void dismissRequestDialog() {
        // Only a showing dialog is dismissed and dropped. A dialog that was built but is hidden
        // stays for reuse.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    @Override
    public void onFailure(int taskType) {
        // Clearing the task before anything else means a later Back press will not try to cancel a
        // finished request.
        requestTask = null;
        dismissRequestDialog();
        switch (taskType) {
            case 36:
                ToastHelper.getInstance().showToastById(
                        this.getApplicationContext(),
                        R.string.net_requesting_error, 1000);
                break;
        }
    }

    @Override
    public void onSuccess2(int taskType, ResponseData data) {
        requestTask = null;
        dismissRequestDialog();
        switch (taskType) {
            case 36:
                if (data.message == DataBusiness.SUCCESS_CODE) {
                    @SuppressWarnings("unchecked")
                    List<DownloadInfo> list = (List<DownloadInfo>) data.data;
                    adapter = null;
                    adapter = new NewCiKuListAdapter(this, list);
                    listView.setAdapter(adapter);
                } else {
                    // A response that did not parse removes the cached list file, then shows the
                    // same error toast as onFailure.
                    String filePath = FileStorage.getXmlDir() + "cikulist.xml";
                    FileStorage.deletePath(filePath);
                    ToastHelper.getInstance().showToastById(
                            this.getApplicationContext(),
                            R.string.net_requesting_error, 1000);
                }
                break;
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Hides the inline install wait view, not the request dialog. It resets the text to 0% and
        // the bar to 0 so the next install starts from zero.
        if (waitView.getVisibility() == View.VISIBLE) {
            waitView.setVisibility(View.INVISIBLE);
            progressText.setText("0%");
            progressBar.setProgress(0);
        }
    }

    @Override
    public void showLoadingMessage(String str) {
        if (waitView.getVisibility() == View.INVISIBLE) {
            waitView.setVisibility(View.VISIBLE);
        }
        // These three tip strings mark stages without a count. The percentage area is hidden, and
        // progressBarInstall and the tip text are shown instead.
        if (str.equals(getResources().getString(R.string.ciku_vocabulary_file)) || str.equals(getResources().getString(R.string.ciku_ciku_file)) || str.equals(getResources().getString(R.string.ciku_final_init))) {
            parentLayout.setVisibility(View.GONE);
            progressBarInstall.setVisibility(View.VISIBLE);
            tipInitText.setText(str);
            tipInitText.setVisibility(View.VISIBLE);
            String installString = getString(R.string.tip);
            titleInstallText.setText(installString);
        } else {
            String installingStr = getResources().getString(R.string.ciku_installing);
            titleInstallText.setText(installingStr);
            parentLayout.setVisibility(View.VISIBLE);
            tipInitText.setVisibility(View.GONE);
            progressBarInstall.setVisibility(View.GONE);
            progressText.setText(str + "%");
            progressBar.setProgress(Integer.parseInt(str));
            if (installTip != null) {
                tipInstallText.setText(installTip);
            }
        }
    }

    /*******************************************************************************************
     * 在安装过程中按返回键时，不直接关闭安装，而是弹框提示用户；
     * 确定则停止显示安装进度，取消则继续显示当前进度。
     *******************************************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During an install, Back asks for confirmation instead of leaving. dialogShowing is
            // set before the dialog appears.
            if (installing) {
                dialogShowing = true;
                final Dialog dialog = new Dialog(this, R.style.MyDialog);
                View view = View.inflate(this, R.layout.dialog_text, null);
                TextView content = (TextView) view.findViewById(R.id.dialog_content_text);
                content.setText(R.string.ciku_vocabulary_install_tip);

                Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
                sureBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm only clears installing and hides the wait view. cancelled is not
                        // touched here.
                        installing = false;
                        dialog.dismiss();
                        dismissLoadingDialog();
                    }
                });

                Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialogShowing = false;
                        // If the install is still running, the current progress is redrawn at once
                        // rather than waiting for the next MSG_PROGRESS. For example, 50 of 200
                        // shows 25, while progress 0 or progress equal to total shows the tip.
                        if (installing) {
                            String showStr = "";
                            if(total <= 0 || progress <= 0 || total <= progress){
                                showStr = getString(R.string.ciku_vocabulary_file);
                            } else {
                                int per = (int) (100f * progress / total);
                                showStr = "" + per;
                            }
                            showLoadingMessage(showStr);
                        }
                    }
                });
                dialog.show();
                dialog.setContentView(view);
            } else {
                // Outside an install, each Back press undoes one layer. It first closes a showing
                // request dialog and cancels that request, then hides a visible wait view, and
                // only then finishes.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismissSafely();
                    loadingDialog = null;
                    if (requestTask != null) {
                        requestTask.cancelTask();
                        requestTask = null;
                    }
                } else {
                    if (waitView.getVisibility() == View.VISIBLE) {
                        waitView.setVisibility(View.INVISIBLE);
                    } else {
                        finish();
                    }
                }
            }
        }
        return false;
    }
}

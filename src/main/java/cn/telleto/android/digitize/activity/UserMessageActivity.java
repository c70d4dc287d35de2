/*
 * Shows the user's feedback messages and lets them send a new one. On create it shows the messages
 * cached by UserDao, then asks the server for the list through HttpTask with request code 21;
 * sending uses request code 19. Both requests share the single currentTask slot, and a new request
 * cancels the previous one, so only the latest request's result is expected. Results come back
 * through onSuccess2 or onFailure, which dismiss the loading dialog and clear currentTask before
 * acting on the request code.
 */
package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.DownloadRecord;
import app.dao.UserDao;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.adapter.MsgListAdapter;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ToastHelper;

import java.util.List;

public class UserMessageActivity extends BaseActivity implements HttpTaskListener {

    private ListView messageList;
    private TextView submitButton;
    private EditText inputEdit;
    private MsgListAdapter messageAdapter;
    private Button backButton;
    private TextView titleView;
    /**
     * The pending HttpTask, or null; it is reset to null on every result, on every cancel and on
     * back press.
     */
    private HttpTask currentTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg);
        initViews();
        loadMessages();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.left_btn);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.centerTitle);
        titleView.setText(R.string.feedback_title);
        messageList = (ListView) findViewById(R.id.msgListView);
        messageAdapter = new MsgListAdapter(this);
        messageList.setAdapter(messageAdapter);
        inputEdit = (EditText) findViewById(R.id.msgInputET);
        submitButton = (TextView) findViewById(R.id.msgSubmitBtn);
        submitButton.setOnClickListener(clickListener);
    }

    private void showMessages(List<DownloadRecord> messages) {
        // Items are handed to the adapter even when the list is empty; the early return only skips
        // scrolling and the read mark.
        messageAdapter.setItems(messages);
        if (StringTool.isListEmpty(messages)) {
            return;
        }
        // Scrolls to the last entry, for example index 4 when there are five messages.
        messageList.setSelection(messages.size() - 1);
        // The stored messages are marked read on a background thread rather than on the UI thread.
        new Thread() {
            @Override
            public void run() {
                UserDao.markMessagesRead();
            }
        }.start();
    }

    /**
     * hasMessages says whether cached messages are already on screen; when it is true the request
     * runs quietly, with no network dialog, no loading spinner and no error toast.
     */
    private void requestMessages(boolean hasMessages) {
        if (!NetworkUtil.isNetworkAvailable()) {
            if (!hasMessages) {
                ToastHelper.getInstance().showNetworkSettingDialog(this);
            }
            return;
        }
        if (!hasMessages) {
            showLoading(R.string.net_requesting);
        }
        if (currentTask != null) {
            currentTask.cancelTask();
            currentTask = null;
        }
        // 21: request the message list
        currentTask = new HttpTask(21, new Boolean[] { hasMessages }, this);
        currentTask.execute("");
    }

    private void loadMessages() {

        List<DownloadRecord> messages = UserDao.getUserMessages();

        showMessages(messages);

        // Cached messages are shown first, and the server list replaces them only if it comes back
        // non-empty.
        requestMessages(!StringTool.isListEmpty(messages));
    }

    private void sendMessage() {
        hideInputMethod(inputEdit);
        String message = inputEdit.getText().toString().trim();
        // Empty or whitespace-only text is rejected with a toast, and no request is made.
        if (TextUtils.isEmpty(message)) {
            ToastHelper.getInstance().showToastById(UserMessageActivity.this, R.string.msg_send_empty_tip, 1000);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        showLoading(R.string.msg_sending);
        if (currentTask != null) {
            currentTask.cancelTask();
            currentTask = null;
        }
        // 19: send a message
        currentTask = new HttpTask(19, new Object[] { message }, this);
        currentTask.execute("");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.msgSubmitBtn:
                sendMessage();
                break;
            }
        }
    };

    @Override
    public void onFailure(int reqCode) {
        dismissLoadingDialog();
        currentTask = null;
        // Only a failed send is reported; a failed list refresh stays silent.
        if(reqCode == 19){
            ToastHelper.getInstance().showToastById(getApplicationContext(), R.string.msg_send_failed, 1000);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(int reqCode, ResponseData result) {
        dismissLoadingDialog();
        currentTask = null;

        if (21 == reqCode) {
            List<DownloadRecord> messages = (List<DownloadRecord>) result.data;
            Boolean b = (Boolean) result.args[0];
            // A null list counts as an error and is toasted only when nothing was cached; an empty
            // list keeps whatever is already shown.
            if (messages != null) {
                if (messages.size()>0) {
                    showMessages(messages);
                }
            } else {
                if(!b.booleanValue()){
                    ToastHelper.getInstance().showToastById(getApplicationContext(), R.string.net_requesting_error, 1000);
                }
            }
        } else if (19 == reqCode) {
            List<DownloadRecord> messages = (List<DownloadRecord>) result.data;
            // A non-empty returned list counts as success: the input is cleared, the returned
            // items are appended and the list scrolls to the end; any other result shows the
            // send-failed toast.
            if (!StringTool.isListEmpty(messages)) {
                inputEdit.setText("");
                messageAdapter.addItems(messages);
                messageList.setSelection(messageAdapter.getCount() - 1);
                ToastHelper.getInstance().showToastById(getApplicationContext(), R.string.msg_send_succ, 1000);
            }else{
                ToastHelper.getInstance().showToastById(getApplicationContext(), R.string.msg_send_failed, 1000);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always consumes the key: it cancels any pending request, then closes the
            // loading dialog if one is showing and otherwise leaves the activity, so one press
            // during loading only stops the request.
            if (currentTask != null) {
                currentTask.cancelTask();
                currentTask = null;
            }
            if (isLoadingDialogShowing()) {
                dismissLoadingDialog();
            }
            else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

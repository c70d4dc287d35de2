package com.welderex.policy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.network.api.WelderexNetworkApi;
import com.welderex.policy.api.WelderexUserPolicyApi;
import com.welderex.policy.listener.OnWelderexAccountCancellationListener;

import org.json.JSONObject;

/**
 * Account cancellation: shows what cancelling means and, once confirmed, asks the account server
 * to cancel the account the listener describes. Only a reply with state 1 counts; then the
 * listener is told and the page closes.
 */
public class UserAccountServiceActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = UserAccountServiceActivity.class.getSimpleName();
    /**
     * Ends in "?" so the timestamp is appended as the whole query.
     */
    static final String ACCOUNT_CANCEL_URL = "https://passport.wordsvc.example/mobile/account_cancel.json?";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only read and written on the main thread, in onClick and in the posted result.
     */
    private boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_service);
        ((TextView) findViewById(R.id.centerTitle)).setText(R.string.policy_account_cancel_title);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.account_cancel_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.account_cancel_confirm) {
            requestCancellation();
        }
    }

    private void requestCancellation() {
        final OnWelderexAccountCancellationListener listener = WelderexUserPolicyApi.onWelderexAccountCancellationListener;
        if (listener == null || TextUtils.isEmpty(listener.getUid()) || TextUtils.isEmpty(listener.getAuth())) {
            Toast.makeText(this, R.string.policy_account_cancel_no_account, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taps while a request is running are ignored.
        if (requesting) {
            return;
        }
        requesting = true;
        new Thread() {
            @Override
            public void run() {
                final boolean cancelled = sendCancellation(listener);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the finishing check so it never stays set.
                        requesting = false;
                        // A reply after the page started closing is dropped: no toast, and the
                        // listener is not told even on success.
                        if (isFinishing()) {
                            return;
                        }
                        if (cancelled) {
                            Toast.makeText(UserAccountServiceActivity.this, R.string.policy_account_cancel_done, Toast.LENGTH_SHORT).show();
                            listener.onAccountCancellation();
                            finish();
                        } else {
                            Toast.makeText(UserAccountServiceActivity.this, R.string.policy_account_cancel_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private boolean sendCancellation(OnWelderexAccountCancellationListener listener) {
        try {
            // Server time in seconds: local 10,000 ms plus delta 2,500 gives "12".
            String timestamp = String.valueOf((System.currentTimeMillis() + listener.getDelta()) / 1000);
            JSONObject json = new JSONObject();
            json.put("cid", listener.getCid());
            json.put("uid", listener.getUid());
            json.put("auth", listener.getAuth());
            json.put("mobile", listener.getMobile());
            json.put("channel", listener.getChannel());
            json.put("atype", listener.getAtypeId());
            json.put("app_type", listener.getAtypeName());
            json.put("server_tag", listener.getServerTag());
            json.put("action", "cancel");
            // The same timestamp string goes into the URL and into the last argument.
            String reply = WelderexNetworkApi.Companion.requestNetData(getApplicationContext(),
                    ACCOUNT_CANCEL_URL + timestamp, json, true, timestamp);
            // An empty reply, or a state that is absent (optInt gives 0) or not 1, counts as
            // failure.
            return !TextUtils.isEmpty(reply) && new JSONObject(reply).optInt("state") == 1;
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
            return false;
        }
    }
}

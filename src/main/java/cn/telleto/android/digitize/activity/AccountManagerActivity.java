/*
 * Shows the signed-in account's details and sends account actions to other screens.
 * refreshAccountInfo reads the active user from UserDao and picks a view. If a user exists, it
 * shows the account panel. If only a stored order id exists, it shows the order panel. If neither
 * exists, it shows a relogin dialog. It runs on resume, on a new intent, and after results with
 * request codes 27, 102 and 103 reach onActivityResult. onClick handles every tapped control by
 * view id, while onSuccess2 and onFailure handle HTTP results and clear pendingCall.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.CertDao;
import app.dao.UserDao;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.AppModeUtils;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.ToastHelper;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.policy.api.WelderexUserPolicyApi;
import com.welderex.policy.listener.OnWelderexAccountCancellationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick method serves every view registered on this
 * screen, and HttpTaskListener so that HTTP task results come back to this instance.
 */
public class AccountManagerActivity extends BaseActivity implements
        OnClickListener, HttpTaskListener {
    View accountManagerView;

    private TextView tvModifyPassword;

    private RelativeLayout layoutAccountManager;

    private Button btnLeft;

    private Button btnRight;
    private TextView tvTitle;

    /**
     * viewChild1 is the signed-in account panel and viewChild2 the order-only panel;
     * refreshAccountInfo shows one and hides the other.
     */
    private View viewChild1, viewChild2, layoutBindPhone;

    /**
     * tvNoticeText, tvOrderNo, tvBindNow, tvAuthorityBelong, tvToCall and tvServiceTime are looked
     * up inside refreshAccountInfo rather than initViews, so they stay null until the order-only
     * branch has run once.
     */
    private TextView tvNoticeText, tvOrderNo, tvBindNow, tvAuthorityBelong,
            tvToCall, tvServiceTime, tvLogout, tvAccountLabel, tvAccountName, tvSaftyLevel,
            tvToBuy, tvReleaseBind, tvBindPhone, tvSaftyInstrument, tvAuthorityInstrument,
            tvBuyState;
    private View layoutOrder;

    /**
     * Starts the purchase screen and finishes this one, so Back from the purchase screen does not
     * come back here.
     */
    private void openProductTrade() {
        Intent buy = new Intent();
        buy.setClass(AccountManagerActivity.this, ProductTradeActivity.class);
        startActivity(buy);
        finish();
    }

    /**
     * Both HTTP callbacks set this to null once a call has finished.
     */
    private HttpTask pendingCall;

    /**
     * The "type" extra tells BindPhoneActivity to bind or release; the request code (102 or 103)
     * brings the result to onActivityResult, which refreshes the page.
     */
    private void startBindPhone(String action, int requestCode) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("type", action);
        startActivityForResult(intent, requestCode);
    }

    private void navigateToBuy() {
        openProductTrade();
    }

    /**
     * Rebuilds the page from stored data each time it is called, so it can be rerun after any
     * screen that changes the account.
     */
    private void refreshAccountInfo() {
        AccountInfo user = UserDao.getActiveUser();
        if (user != null) {
            viewChild1.setVisibility(View.VISIBLE);
            viewChild2.setVisibility(View.GONE);
            btnRight.setVisibility(View.VISIBLE);

            // Stores the user as the logout view's tag, so the logout click clears the same record
            // that is on screen.
            tvLogout.setTag(user);
            // loginType is stored as a string, and parseInt throws NumberFormatException if it is
            // not numeric. Values 4, 1 and 0 choose the account label, and only 4 shows the
            // change-password link; any other value leaves the label and link as they were.
            int loginType = Integer.parseInt(user.loginType);
            if (loginType == 4) {
                tvAccountLabel.setText(R.string.account_dict);
                tvModifyPassword.setVisibility(View.VISIBLE);
            } else if (loginType == 1) {
                tvAccountLabel.setText(R.string.account_sina);
                tvModifyPassword.setVisibility(View.INVISIBLE);
            } else if (loginType == 0) {
                tvAccountLabel.setText(R.string.account_qq);
                tvModifyPassword.setVisibility(View.INVISIBLE);
            }
            // A bound phone number takes the place of the user name; with an empty bindPhone the
            // userName is shown.
            String accountName = user.userName;
            if (!StringTool.isEmptyString(user.bindPhone)) {
                accountName = user.bindPhone;
            }
            tvAccountName.setText(accountName);

            String saftyInstrument = null;

            // A bound phone gives the second safety-level text, shows the release link, and
            // appends the number to the instruction text. Without a phone the first level and the
            // bind link are shown.
            if (!StringTool.isEmptyString(user.bindPhone)) {
                tvSaftyLevel.setText(Html.fromHtml(getString(R.string.account_safty_level2)));
                tvReleaseBind.setVisibility(View.VISIBLE);
                tvBindPhone.setVisibility(View.GONE);
                saftyInstrument = getString(R.string.account_bind_phone_instrument_other) + user.bindPhone;
            } else {
                tvSaftyLevel.setText(Html.fromHtml(getString(R.string.account_safty_level1)));
                tvReleaseBind.setVisibility(View.GONE);
                tvBindPhone.setVisibility(View.VISIBLE);
                saftyInstrument = getString(R.string.account_bind_phone_instrument);
            }
            tvSaftyInstrument.setText(saftyInstrument);

            // isBuy == 1 shows the first role text and hides the buy link. Otherwise, if app mode
            // hides purchasing, the role layout is hidden; if not, the buy link and the second
            // role text appear.
            if (user.isBuy == 1) {
                tvToBuy.setVisibility(View.GONE);
                findViewById(R.id.account_role_layout).setVisibility(View.VISIBLE);
                tvAuthorityInstrument.setText(SettingsStore.getInstance().getAuthorityRole1());
            } else {
                if (AppModeUtils.isPurchaseHidden()) {
                    findViewById(R.id.account_role_layout).setVisibility(View.GONE);
                } else {
                    tvToBuy.setVisibility(View.VISIBLE);
                    tvAuthorityInstrument.setText(SettingsStore.getInstance().getAuthorityRole2());
                }

            }

            // The purchase-state label follows the same isBuy == 1 test, so any value other than 1
            // counts as not bought.
            if (user.isBuy == 1) {
                tvBuyState.setText(R.string.login_isbuyed);
            } else {
                tvBuyState.setText(R.string.login_not_buy);
            }

        } else {
            // With no active user, a stored order id still keeps the page usable: the order panel
            // is shown and the account-switch button hidden. With no order id either, the relogin
            // dialog offers only a way to close the screen.
            String orderId = UserDao.getOrderId();
            if (StringTool.isEmptyString(orderId)) {
                showReloginDialog();
            } else {
                viewChild1.setVisibility(View.GONE);
                viewChild2.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.INVISIBLE);

                this.tvNoticeText = (TextView) findViewById(R.id.notice_text);
                this.tvBindNow = (TextView) findViewById(R.id.bind_now);
                this.tvBindNow.setOnClickListener(this);
                this.layoutOrder = findViewById(R.id.order_layout);
                this.tvOrderNo = (TextView) findViewById(R.id.order_no);
                Logger.debug("Account", "orderNo = " + orderId);
                if (TextUtils.isEmpty(orderId)) {
                    this.layoutOrder.setVisibility(View.GONE);
                } else {
                    this.layoutOrder.setVisibility(View.VISIBLE);
                    this.tvOrderNo.setText(orderId);
                }
                this.tvAuthorityBelong = (TextView) findViewById(R.id.authority_belong);
                this.tvToCall = (TextView) findViewById(R.id.to_call);
                this.tvServiceTime = (TextView) findViewById(R.id.service_time);

                // The notice, role, service phone and service hours all come from the
                // SettingsStore singleton, not from the order.
                SettingsStore ap = SettingsStore.getInstance();
                this.tvNoticeText.setText(ap.getAuthoritySm());
                this.tvAuthorityBelong.setText(ap.getAuthorityRole1());
                this.tvToCall.setText(ap.getServicePhone());
                this.tvServiceTime.setText(ap.getServiceTime());
            }
        }
        // The two protocol links are wired on every refresh, whichever branch ran above.
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        findViewById(R.id.tv_secret_protocol).setOnClickListener(this);
    }

    /**
     * Opens the library's account-cancellation page and gives it identity values through the
     * listener. The user getters read the active user on each call and return null when no one is
     * signed in.
     */
    private void showAccountCancellation() {
        WelderexUserPolicyApi.showAppAccountCancellationPage(this, new OnWelderexAccountCancellationListener() {
            @Override
            public String getCid() {
                return SettingsStore.getInstance().getClientId();
            }

            @Override
            public String getAuth() {
                AccountInfo user = UserDao.getActiveUser();
                return user == null ? null : user.auth;
            }

            @Override
            public String getUid() {
                AccountInfo user = UserDao.getActiveUser();
                return user == null ? null : user.uid;
            }

            @Override
            public String getMobile() {
                AccountInfo user = UserDao.getActiveUser();
                return user == null ? null : user.bindPhone;
            }

            @Override
            public String getChannel() {
                return AppMetaData.getUmengChannel();
            }

            @Override
            public String getAtypeId() {
                return String.valueOf(12001);
            }

            @Override
            public String getAtypeName() {
                return "hdlg_ryfylm";
            }

            @Override
            public String getServerTag() {
                return "";
            }

            @Override
            public boolean isDict() {
                return true;
            }

            @Override
            public boolean isShangdi() {
                return false;
            }

            @Override
            public long getDelta() {
                // The difference between TimeUtils.getCurrentTime() and the device clock. For
                // example, 1,005,000 minus 1,000,000 gives 5000, meaning the first clock is 5000
                // ahead.
                return TimeUtils.getCurrentTime() - System.currentTimeMillis();
            }

            @Override
            public void onAccountCancellation() {
                // Clears the stored login, sets auth to -1, removes all certificates and deletes
                // the user row, in that order. An exception stops the remaining steps and is
                // logged. The finally block closes the screen whether or not the cleanup finished.
                try {
                    AccountInfo user = UserDao.getActiveUser();
                    AccountInfo.clearAccount(AccountManagerActivity.this, user.loginType);
                    Map<String, String> tmpMap = new HashMap<String, String>();
                    tmpMap.put("auth", "-1");
                    UserDao.updateUserFields(tmpMap, user.uid);
                    CertDao.clearAll();
                    // 删除该账户
                    UserDao.deleteUser(user.uid);
                } catch (Exception e) {
                    WelderexLogApi.exception(TAG, e);
                } finally {
                    finish();
                }
            }

        });
    }

    /**
     * Clears the pending call and the loading dialog for every action type, but shows a failure
     * toast only for action 36.
     */
    @Override
    public void onFailure(int actionType) {
        this.pendingCall = null;
        this.dismissLoadingDialog();
        // The message is shown for 1000 in the units ToastHelper.showToastById takes.
        if (actionType == 36) {
            ToastHelper.getInstance().showToastById(AccountManagerActivity.this,
                    R.string.home_loading_word_fail, 1000);
        }
    }

    /**
     * For action 36, a successful response opens the purchase screen without finishing this one,
     * unlike openProductTrade. An unsuccessful response shows the same toast as onFailure.
     */
    @Override
    public void onSuccess2(int actionType, ResponseData responseData) {
        this.pendingCall = null;
        this.dismissLoadingDialog();
        if (actionType == 36) {
            if (responseData.success) {
                Intent buy = new Intent();
                buy.setClass(AccountManagerActivity.this,
                        ProductTradeActivity.class);
                startActivity(buy);
            } else {
                ToastHelper.getInstance().showToastById(AccountManagerActivity.this,
                        R.string.home_loading_word_fail, 1000);
            }
        }
    }

    /**
     * Looks up the account-panel views and registers this activity as their click listener. It
     * must run before refreshAccountInfo, which writes to these fields.
     */
    public void initViews() {
        this.tvModifyPassword = (TextView) findViewById(R.id.modify_password);
        this.tvModifyPassword.setOnClickListener(this);
        this.tvBuyState = (TextView) findViewById(R.id.buy_state);
        this.tvToBuy = (TextView) findViewById(R.id.to_buy);
        this.tvToBuy.setOnClickListener(this);
        tvAuthorityInstrument = (TextView) findViewById(R.id.authority_instrument);
        tvLogout = (TextView) findViewById(R.id.logout);
        tvLogout.setOnClickListener(this);
        tvAccountLabel = (TextView) findViewById(R.id.account_label);
        tvAccountName = (TextView) findViewById(R.id.account_name);
        tvSaftyLevel = (TextView) findViewById(R.id.safty_level);
        tvReleaseBind = (TextView) findViewById(R.id.release_bind);
        tvReleaseBind.setOnClickListener(this);
        tvBindPhone = (TextView) findViewById(R.id.bind_phone);
        tvBindPhone.setOnClickListener(this);
        tvSaftyInstrument = (TextView) findViewById(R.id.safty_instrument);
    }

    /**
     * Builds a one-button dialog with the cancel button hidden. Both OK and the Back key finish
     * the activity, so the user cannot stay on a page that has no account or order.
     */
    public void showReloginDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_text, null);
        ((TextView) view.findViewById(R.id.dialog_content_text))
                .setText(R.string.account_relogin);
        Button btnOk = ((Button) view.findViewById(R.id.sureBtn));
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        ((Button) view.findViewById(R.id.cancelBtn)).setVisibility(View.GONE);

        // 监听返回按钮事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes Back so the dialog's own dismissal does not run and the
                // activity finishes instead. Other keys return false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AccountManagerActivity.this.finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }


    /**
     * Only RESULT_OK results refresh the page: 27 after switching accounts, 102 after binding and
     * 103 after releasing. Other results and codes go straight to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) { // RESULT_OK
            switch (requestCode) {
                case 27:
                    refreshAccountInfo();
                    // After an account switch, a result carrying bindPhone=true goes straight on
                    // to phone binding with request code 102.
                    if (data != null && data.getBooleanExtra("bindPhone", false)) {
                        startBindPhone("bind", 102);
                        // BaseActivity would open this page again for the same request.
                        return;
                    }
                    break;
                case 102:
                    refreshAccountInfo();
                    break;
                case 103:
                    refreshAccountInfo();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id for every view registered in onCreate, initViews and
     * refreshAccountInfo.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // The tipBindPhone extra goes to LoginActivity, and the result returns as request
                // 27, which may lead on to binding.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("tipBindPhone", true);
                startActivityForResult(intent, 27);
                break;
            case R.id.modify_password:
                // The password screen opens only when both auth and uid are non-empty. It receives
                // them along with the bound phone, which may be empty.
                AccountInfo user = UserDao.getActiveUser();
                if (!StringTool.isEmptyString(user.auth) && !StringTool.isEmptyString(user.uid)) {
                    Intent modifyPasswordIntent = new Intent(AccountManagerActivity.this, ModifyPasswordActivity.class);
                    modifyPasswordIntent.putExtra("auth", user.auth);
                    modifyPasswordIntent.putExtra("uid", user.uid);
                    modifyPasswordIntent.putExtra("phone_num", user.bindPhone);
                    startActivity(modifyPasswordIntent);
                }
                break;
            case R.id.to_buy:
                navigateToBuy();
                break;
            case R.id.tv_user_protocol:
                WelderexUserPolicyApi.showUserServicesAgreement(this, String.valueOf(12001));
                break;
            case R.id.tv_secret_protocol:
                WelderexUserPolicyApi.showUserPrivacyPolicy(this, String.valueOf(12001));
                break;
            case R.id.bind_now:

                // Opens login with loginRequestFrom 5 and does not wait for a result; the refresh
                // comes from onResume or onNewIntent.
                startActivity(new Intent(this, LoginActivity.class).putExtra("loginRequestFrom", 5));

                break;
            case R.id.logout:
                try {
                    // Reads the user that refreshAccountInfo stored as this view's tag. Any
                    // failure while clearing is ignored, and the screen closes either way.
                    user = (AccountInfo) view.getTag();
                    AccountInfo.clearAccount(AccountManagerActivity.this, user.loginType);
                    UserDao.invalidateAuth();
                } catch (Exception e) {
                }
                finish();
                break;
            case R.id.release_bind:
                startBindPhone("release", 103);
                break;
            case R.id.bind_phone:
                startBindPhone("bind", 102);
                break;
            // Tapping the account-manager row opens the account-cancellation flow.
            case R.id.rl_account_manager:
                showAccountCancellation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout, finds the views and wires the clicks before super.onCreate runs. The
        // page content itself is filled in later by refreshAccountInfo in onResume.
        setContentView(R.layout.main_account_manager_layout);
        this.layoutAccountManager = (RelativeLayout) this.findViewById(R.id.rl_account_manager);
        this.layoutAccountManager.setOnClickListener(this);
        this.accountManagerView = this.findViewById(R.id.account_manager);
        this.btnLeft = (Button) this.findViewById(R.id.left_btn);
        this.btnRight = (Button) this.findViewById(R.id.right_btn);

        this.btnLeft.setText(this.getString(R.string.back));
        this.btnRight.setText(this.getString(R.string.account_change));
        this.btnRight.setVisibility(View.VISIBLE);

        this.btnLeft.setOnClickListener(this);
        this.btnRight.setOnClickListener(this);

        this.tvTitle = (TextView) this.findViewById(R.id.centerTitle);
        this.tvTitle.setText(getString(R.string.account_manager));

        this.viewChild1 = this.findViewById(R.id.accout_child1);
        this.viewChild2 = this.findViewById(R.id.accout_child2);
        this.layoutBindPhone = this.findViewById(R.id.llbind_phone);
        initViews();

        // An incoming bindPhone=true extra starts phone binding at once with request code 102.
        if (this.getIntent().getBooleanExtra("bindPhone", false)) {
            startBindPhone("bind", 102);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and consumes the event; every other key gets default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Refreshes the page when an existing instance receives a new intent; the intent's extras
        // are not read here.
        this.refreshAccountInfo();
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, then shows the bind-phone row and safety text only for login
        // type 4. It uses the user field declared outside this class, and when that is null the
        // visibility is left unchanged.
        this.refreshAccountInfo();
        AccountInfo user = this.user;
        if (user != null) {
            if (Integer.parseInt(user.loginType) != 4) {
                layoutBindPhone.setVisibility(View.GONE);
                tvSaftyInstrument.setVisibility(View.GONE);
            } else {
                layoutBindPhone.setVisibility(View.VISIBLE);
                tvSaftyInstrument.setVisibility(View.VISIBLE);
            }
        }
    }

}

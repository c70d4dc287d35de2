/*
 * Runs the sign-in screen, which offers account-and-password login, QQ login and a two-tab (phone
 * or email) registration form inside one ViewFlipper. Every network call goes through the single
 * HttpTask held in loginTask, and each new request cancels the previous one. Results come back
 * through onSuccess2 or onFailure, keyed by the task type given to the HttpTask constructor.
 * Password login, QQ login and auto-login after registration all end in handleLoginResult, which
 * records the user type in SettingsStore and finishes with a result. In onCreate, a saved
 * LoginSession decides between plain login and login-and-bind, and that choice must be made before
 * initViews and initLoginTip read loginAction. QQ login runs in two listener stages, token and
 * then nickname, and both report failures through uiHandler, which also receives the SMS code
 * countdown ticks.
 */
package cn.telleto.android.digitize.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.account.AccountInfo;
import app.account.LoginSession;
import app.dao.UserDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;
import app.userinfo.SimpleUserInfoApi;

import cn.telleto.android.digitize.dictionary.UserNameAdapter;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.DensityUtils;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

import com.welderex.policy.api.WelderexUserPolicyApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements both the click and the HTTP listener, so one onClick switch and one pair of result
 * callbacks serve every widget and every request on the screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpTaskListener {
    private static final String TAG = "LoginActivity";
    private Button leftButton;
    private TextView titleText;
    private Button rightButton;
    private ViewFlipper contentFlipper;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private CheckBox passwordVisibleCheck;
    private TextView forgetPwdText;
    private TextView registerButton;
    private TextView loginButton;
    private ImageView accountDelButton;

    private View phoneLine;
    private TextView phoneTab;
    private View emailLine;
    private TextView emailTab;

    private View phoneRegisterView;
    private EditText phoneEdit;
    private EditText phonePasswordEdit;
    private CheckBox phonePasswordVisibleCheck;
    private EditText codeEdit;
    private TextView codeButton;
    private ImageView phoneDelButton;

    private View emailRegisterView;
    private EditText emailEdit;
    private EditText emailPasswordEdit;
    private CheckBox emailPasswordVisibleCheck;
    private ImageView emailDelButton;

    private TextView registerSubmitButton;
    private TextView registerBackButton;
    private CheckBox agreementCheck;
    private TextView agreementText;

    private TextView loginTipText;
    private View haiciLoginView;
    private View lastLoginView;
    private ImageView lastLoginIcon;
    private TextView lastLoginName;
    private PopupWindow otherLoginPopup;
    private View otherLoginDict;
    private View otherLoginLine1;
    private View otherLoginQq;
    private View otherLoginLine2;
    private View otherLoginSina;

    private View buyUserView;
    private View buyUserContent;
    private TextView buyUserName;

    private LoadingDialog loadingDialog;
    private PopupWindow userListPopup;
    private UserNameAdapter userAdapter;
    private ImageView userPopArrow;
    private ListView userListView;

    /**
     * Selects which register form registerBtn02 submits. It is assigned together with each
     * switchRegisterTab call from onClick, and it is reset to phone whenever the register page is
     * opened.
     */
    private Boolean isPhoneMode = true;
    /**
     * Set by stopCodeCountdown on the UI thread and polled once per second by the countdown
     * thread, which then sends the idle text on its next tick. startCodeCountdown clears it.
     */
    private boolean codeCancelled = false;
    /**
     * Which login path is running: loginWithPassword sets 4, startQqLogin sets 0, and it stays -1
     * until either runs. After success it is stored as the recent and buy user type. It also gates
     * QQ result forwarding in onActivityResult and the user-info request.
     */
    private int loginType = -1;
    /**
     * Fixed once in onCreate to 8 or 9. It selects the titles and the login button text, and what
     * handleLoginResult does after success or failure.
     */
    private int loginAction;
    /**
     * Starts as the recent user type and becomes 4 when the account form is chosen. It picks the
     * shortcut view, the entries shown in the other-login popup, and what the last-login icon
     * does.
     */
    private int accountType;

    private Tencent tencentApi;
    private QqLoginListener qqListener;

    /**
     * The one request in flight. Every request method cancels and replaces it, and both result
     * callbacks clear it.
     */
    private HttpTask loginTask = null;
    /**
     * Refreshed from UserDao in handleLoginResult. The bind dialog's confirm button finishes the
     * activity only when this is non-null.
     */
    private AccountInfo loginUser = null;
    private Dialog bindDialog = null;
    /**
     * Name and token of the saved LoginSession. They are turned into empty strings after onCreate
     * decides loginAction, and are passed as extra arguments to each login task.
     */
    private String savedUserId = null;
    private String savedSecret = null;
    /**
     * Read from the intent. When true in bind mode, a user without a bound phone is offered the
     * bind phone dialog after login.
     */
    private boolean tipBindPhone = false;
    private SettingsStore userPrefs;

    private View loginView;
    /**
     * Width for the recent-user popup, recomputed on every global layout pass by the listener set
     * in onCreate.
     */
    private int userListWidth;
    private LinearLayout loginGroup;
    private CheckBox privacyCheck;

    /**
     * On the calling thread, disk reads, disk writes and network access are logged. For the whole
     * process, a leaked SQLite object is logged and then kills the process because of
     * penaltyDeath. Called from onCreate right after the content view is set.
     */
    @TargetApi(11)
    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * Shows one registration form and hides the other. The chosen tab's strip and label are
     * painted in the highlight color and the other tab in grey, using inline HTML font colors. The
     * fields of the shown form are cleared, so switching tabs always drops what was typed. Only
     * the phone branch reapplies the password input type from its checkbox and stops a running
     * code countdown; that makes the countdown thread put the button back to its idle text on its
     * next tick.
     */
    private void switchRegisterTab(boolean phoneMode) {
        if (phoneMode) {
            // Visible mode uses the visible-password variation alone. Hidden mode combines the
            // text class with the password variation so typed characters are masked.
            if (phonePasswordVisibleCheck.isChecked()) {
                phonePasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                phonePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            emailLine.setBackgroundResource(R.color.stroke_bg);
            emailTab.setBackgroundResource(R.drawable.email_tab_n);
            emailTab.setText(Html.fromHtml("<font color='#888888'>" + getResources().getString(R.string.register_email) + "</font>"));
            emailRegisterView.setVisibility(View.GONE);
            phoneLine.setBackgroundResource(R.color.home_default_bg);
            phoneTab.setBackgroundResource(R.drawable.pwd_tab_s);
            phoneTab.setText(Html.fromHtml("<font color='#7b76ad'>" + getResources().getString(R.string.register_phone) + "</font>"));
            phoneRegisterView.setVisibility(View.VISIBLE);
            phoneEdit.setText("");
            phonePasswordEdit.setText("");
            codeEdit.setText("");
            stopCodeCountdown();
        } else {
            phoneLine.setBackgroundResource(R.color.stroke_bg);
            phoneTab.setBackgroundResource(R.drawable.phone_tab_n);
            phoneTab.setText(Html.fromHtml("<font color='#888888'>" + getResources().getString(R.string.register_phone) + "</font>"));
            phoneRegisterView.setVisibility(View.GONE);
            emailLine.setBackgroundResource(R.color.home_default_bg);
            emailTab.setBackgroundResource(R.drawable.pwd_tab_s);
            emailTab.setText(Html.fromHtml("<font color='#7b76ad'>" + getResources().getString(R.string.register_email) + "</font>"));
            emailRegisterView.setVisibility(View.VISIBLE);
            emailPasswordEdit.setText("");
            emailEdit.setText("");
        }
    }

    // 5: code countdown tick, 6: QQ auth failed, 7: QQ user info failed
    private Handler uiHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, so other threads touch views
        // only through these messages. For a tick, obj is the button text and arg1 sets
        // clickability: -1 disables, 1 re-enables, and any other value leaves it unchanged. Only
        // message 7 hides the loading dialog, because on a token failure fetchQqUserInfo has not
        // yet shown one.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    codeButton.setText((String) msg.obj);
                    if (msg.arg1 == -1) {
                        codeButton.setClickable(false);
                    } else if (msg.arg1 == 1) {
                        codeButton.setClickable(true);
                    }
                    break;
                case 6:
                    ToastHelper.getInstance().showToastById(LoginActivity.this, R.string.oauth_fail, 1000);
                    break;
                case 7:
                    hideLoadingDialog();
                    ToastHelper.getInstance().showToastById(LoginActivity.this, R.string.other_login_fail, 1000);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Serves both QQ stages: mode 1 handles the login result and mode 2 the simple user-info
     * result. The mode also decides which failure message goes to uiHandler. Cancellation and
     * warnings are ignored, which means no toast and no state change.
     */
    private class QqLoginListener implements IUiListener {
        private int loginMode;

        public QqLoginListener(int loginMode) {
            this.loginMode = loginMode;
        }

        @Override
        public void onComplete(Object json) {
            // Stage one reads the token, the lifetime and the openid. Any key that is absent is
            // left as an empty string.
            if (loginMode == 1) {
                try {
                    JSONObject jsonObj = (JSONObject) json;

                    String token = "";
                    if (jsonObj.has("access_token")) {
                        token = jsonObj.getString("access_token");
                    }
                    String expireIn = "";
                    if (jsonObj.has("expires_in")) {
                        expireIn = jsonObj.getString("expires_in");
                    }
                    String openId = "";
                    if (jsonObj.has("openid")) {
                        openId = jsonObj.getString("openid");
                    }

                    // Converts the lifetime in seconds to an absolute time in milliseconds. For
                    // example, expires_in "7776000" gives an expiry 7,776,000,000 ms after now. A
                    // missing expires_in leaves an empty string, parseLong throws, and the catch
                    // below reports message 6.
                    long expires = System.currentTimeMillis() + 1000 * Long.parseLong(expireIn);
                    tencentApi.setAccessToken(token, ("" + expires));
                    tencentApi.setOpenId(openId);
                    // Only a session the SDK reports as valid, with a non-empty openid, goes on.
                    // The values are written to preferences after this check, so a rejected
                    // attempt leaves earlier stored values as they were.
                    if (!tencentApi.isSessionValid() || openId == null || openId.length() <= 0) {
                        uiHandler.sendEmptyMessage(6);
                        return;
                    }

                    userPrefs.setQqExpiresIn("" + expires);
                    userPrefs.setQqToken(token);
                    userPrefs.setQqOpenId(openId);

                    fetchQqUserInfo(openId);
                } catch (Exception e) {
                    uiHandler.sendEmptyMessage(6);
                }
            } else if (loginMode == 2) {
                try {
                    JSONObject jsonObj = (JSONObject) json;

                    // getInt throws when ret is absent, and the catch turns that into message 7.
                    // Success needs ret 0 and a non-empty nickname. The nickname and the openid
                    // from stage one then go to loginWithOpenId along with loginType, which
                    // startQqLogin set to 0.
                    int ret = jsonObj.getInt("ret");
                    String nickName = "";
                    if (jsonObj.has("nickname")) {
                        nickName = jsonObj.getString("nickname");
                    }

                    if (ret == 0 && nickName != null && nickName.length() > 0) {
                        loginWithOpenId(loginType, tencentApi.getOpenId(), nickName);
                    } else {
                        uiHandler.sendEmptyMessage(7);
                    }
                } catch (Exception e) {
                    Logger.error("获取QQ信息", e);
                    uiHandler.sendEmptyMessage(7);
                }
            }
        }

        @Override
        public void onError(UiError e) {
            // Same split as onComplete: a stage-one error gives the authorization toast, and a
            // stage-two error also hides the loading dialog through message 7.
            if (loginMode == 1) {
                uiHandler.sendEmptyMessage(6);
            } else if (loginMode == 2) {
                uiHandler.sendEmptyMessage(7);
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }
    }

    /**
     * Shows the loading dialog that stays up through loginWithOpenId until onSuccess2, onFailure
     * or message 7 hides it. The user-info request is made only when loginType is 0, using a fresh
     * mode-2 listener. The openId argument is used only in the debug log.
     */
    private void fetchQqUserInfo(String openId) {
        showLoadingDialog(R.string.login_doing);
        if (loginType == 0) {
            Logger.debug(TAG, "getUserInfo() openId = " + openId);
            Logger.debug(TAG, "getUserInfo() mTencent.getOpenId() = " + tencentApi.getOpenId());
            SimpleUserInfoApi userInfo = new SimpleUserInfoApi(this, tencentApi.getQQToken());
            QqLoginListener simpleListener = new QqLoginListener(2);
            userInfo.requestSimpleUserInfo(simpleListener);
        }
    }

    /**
     * Ends the activity with RESULT_OK and a boolean "bindPhone" extra that tells the caller
     * whether the user agreed to bind a phone. Both bind dialog buttons end here.
     */
    private void finishWithBindResult(boolean bindPhone) {
        Intent data = new Intent();
        data.putExtra("bindPhone", bindPhone);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Shared end point of password, QQ and post-register logins. A result counts only when data
     * carries a String. That String is the text to toast, or, in bind mode on failure, possibly
     * the flag "1". Any other payload is only logged.
     */
    private void handleLoginResult(ResponseData data) {
        if (data != null && data.data instanceof String) {
            String tipMsg = (String) data.data;
            loginUser = UserDao.getActiveUser();
            if (data.message.equals(DataBusiness.SUCCESS_CODE)) {
                ToastHelper.getInstance().showToast(this, tipMsg, 1000);
                // If there is no active user after a success code, nothing is recorded and the
                // screen stays open with only the toast.
                if (loginUser == null) {
                    return;
                }

                // The recent type decides the shortcut shown by initLoginTip next time. For a
                // buyer (isBuy 1), the type and a display name are stored too, preferring the
                // bound phone. showBuyUserView and initViews read these on the next visit.
                SettingsStore.getInstance().setRecentUserType(loginType);
                if (loginUser.isBuy == 1) {
                    SettingsStore.getInstance().setBuyUserType(loginType);
                    String userName = loginUser.userName;
                    if (!StringTool.isEmptyString(loginUser.bindPhone)) {
                        userName = loginUser.bindPhone;
                    }
                    SettingsStore.getInstance().setBuyUserName(userName);
                }
                // Plain login finishes at once. Bind mode first offers phone binding when the
                // account has no bound phone and the caller asked for it through tipBindPhone; in
                // that case the bind dialog's buttons do the finishing.
                if (loginAction == 8) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (loginAction == 9) {
                    if (TextUtils.isEmpty(loginUser.bindPhone) && tipBindPhone) {
                        showBindPhoneDialog();
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            } else {
                // On failure the activity stays open. In bind mode, the message "1" opens a dialog
                // instead of being shown as text.
                if (loginAction == 8) {
                    ToastHelper.getInstance().showToast(this, tipMsg, 1000);
                } else if (loginAction == 9) {
                    //已经绑定了
                    if ("1".equalsIgnoreCase(tipMsg)) {
                        showAccountBoundDialog();
                    } else {
                        ToastHelper.getInstance().showToast(this, tipMsg, 1000);
                    }
                }
            }
            return;
        }

        // Reached when data is null or its payload is not a String. The loading dialog was already
        // hidden by onSuccess2.
        Logger.debug(TAG, "登录失败");
    }

    /**
     * Nulls the field after dismissing, so the next showLoadingDialog builds a new dialog with its
     * own text. A dialog that exists but is not showing is kept and reused with its old text.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissSafely();
            loadingDialog = null;
        }
    }

    private void dismissOtherLoginPopup() {
        if (otherLoginPopup != null && otherLoginPopup.isShowing()) {
            otherLoginPopup.dismiss();
        }
    }

    /**
     * Any view in the activity window gives the same window token, so phoneEdit's token hides the
     * keyboard even while the login page is shown.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Puts the arrow back to its down state whenever the list actually closed.
     */
    private void dismissUserListPopup() {
        if (userListPopup != null && userListPopup.isShowing()) {
            userListPopup.dismiss();
            userPopArrow.setImageResource(R.drawable.arrow_down);
        }
    }

    /**
     * Binds every login and register widget and wires their listeners, then selects the register
     * tab given by isPhoneMode and fills in the buy user banner. It reads loginAction for the
     * login button text, so onCreate must set loginAction first. When a buy user name is stored,
     * it is prefilled and focus moves to the password field.
     */
    private void initViews() {
        loginView = findViewById(R.id.loginView);
        contentFlipper = (ViewFlipper) findViewById(R.id.loginContentView);
        forgetPwdText = (TextView) findViewById(R.id.forgetPwdTV);
        forgetPwdText.setOnClickListener(this);

        userNameEdit = (EditText) findViewById(R.id.userName);
        passwordEdit = (EditText) findViewById(R.id.passWord);
        String buyUserName = SettingsStore.getInstance().getBuyUserName();
        if (!StringTool.isEmptyString(buyUserName)) {
            userNameEdit.setText(buyUserName);
            passwordEdit.requestFocus();
        }
        accountDelButton = (ImageView) findViewById(R.id.login_account_delBtn);
        accountDelButton.setOnClickListener(this);
        // At this point the delete button is shown only when the name field already has text and
        // focus. Later changes are handled by the listeners below.
        if (!StringTool.isEmptyString(userNameEdit.getText().toString()) && userNameEdit.hasFocus()) {
            accountDelButton.setVisibility(View.VISIBLE);
        }
        // The delete button is visible only while the field both has focus and holds text. Losing
        // focus always hides it.
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String txt = userNameEdit.getEditableText().toString();
                if (hasFocus) {
                    if (!StringTool.isEmptyString(txt)) {
                        accountDelButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    accountDelButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the button on the first character typed and hides it once the field is
                // empty, for example after the delete button clears it.
                if (s.length() > 0 && accountDelButton.getVisibility() == View.INVISIBLE) {
                    accountDelButton.setVisibility(View.VISIBLE);
                }
                if (s.length() == 0) {
                    accountDelButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordVisibleCheck = (CheckBox) findViewById(R.id.isloginPasswordlVisbleCheckBox);
        // The initial input type follows the checkbox's initial state, so the two agree before any
        // toggle.
        if (passwordVisibleCheck.isChecked()) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor to the start, so it is put back after
                // the last character.
                String pwd = passwordEdit.getText().toString();
                if (pwd.length() > 0) {
                    passwordEdit.setSelection(pwd.length());
                }
            }
        });

        registerButton = (TextView) findViewById(R.id.registerBtn01);
        registerButton.setOnClickListener(this);
        loginButton = (TextView) findViewById(R.id.loginBtn);
        // loginAction decides whether the button reads as a plain login or as login with order
        // binding.
        if (loginAction == 8) {
            loginButton.setText(R.string.login);
        } else {
            // 登录并绑定订单
            loginButton.setText(R.string.login_and_bind);
        }
        loginButton.setOnClickListener(this);

        phoneLine = findViewById(R.id.phoneLine);
        phoneTab = (TextView) findViewById(R.id.phoneTab);
        phoneTab.setOnClickListener(this);
        emailLine = findViewById(R.id.emailLine);
        emailTab = (TextView) findViewById(R.id.emailTab);
        emailTab.setOnClickListener(this);
        phoneRegisterView = findViewById(R.id.phone_registerView);
        phoneEdit = (EditText) findViewById(R.id.registerNameET);
        phonePasswordEdit = (EditText) findViewById(R.id.registerPasswordET);
        phonePasswordVisibleCheck = (CheckBox) findViewById(R.id.isVisbleCheckBox);
        phoneDelButton = (ImageView) findViewById(R.id.register_phone_account_delBtn);
        phoneDelButton.setOnClickListener(this);
        // Same show and hide rule as the login name field, but without a focus listener.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && phoneDelButton.getVisibility() == View.INVISIBLE) {
                    phoneDelButton.setVisibility(View.VISIBLE);
                }
                if (s.length() == 0) {
                    phoneDelButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (phonePasswordVisibleCheck.isChecked()) {
            phonePasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            phonePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        phonePasswordVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phonePasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    phonePasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                String pwd = phonePasswordEdit.getText().toString();
                if (pwd.length() > 0) {
                    phonePasswordEdit.setSelection(pwd.length());
                }
            }
        });
        codeEdit = (EditText) findViewById(R.id.codeET);
        codeButton = (TextView) findViewById(R.id.codeBtn);
        codeButton.setOnClickListener(this);

        emailRegisterView = findViewById(R.id.emailRegister);
        emailPasswordEdit = (EditText) findViewById(R.id.email_registerPassWord);
        emailEdit = (EditText) findViewById(R.id.email_registeremail);
        emailPasswordVisibleCheck = (CheckBox) findViewById(R.id.isemailVisbleCheckBox);
        emailDelButton = (ImageView) findViewById(R.id.register_email_account_delBtn);
        emailDelButton.setOnClickListener(this);
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && emailDelButton.getVisibility() == View.INVISIBLE) {
                    emailDelButton.setVisibility(View.VISIBLE);
                }
                if (s.length() == 0) {
                    emailDelButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (emailPasswordVisibleCheck.isChecked()) {
            emailPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            emailPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        emailPasswordVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emailPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    emailPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                String pwd = emailPasswordEdit.getText().toString();
                if (pwd.length() > 0) {
                    emailPasswordEdit.setSelection(pwd.length());
                }
            }
        });
        // Called only after all fields of both forms are bound, because switchRegisterTab clears
        // and restyles both.
        switchRegisterTab(isPhoneMode);

        registerSubmitButton = (TextView) findViewById(R.id.registerBtn02);
        registerSubmitButton.setOnClickListener(this);
        registerBackButton = (TextView) findViewById(R.id.registerBackBtn);
        registerBackButton.setOnClickListener(this);
        agreementCheck = (CheckBox) findViewById(R.id.agreementCheckBox);
        agreementText = (TextView) findViewById(R.id.agreementText);
        agreementText.setOnClickListener(this);

        loginTipText = (TextView) findViewById(R.id.loginTipText);
        haiciLoginView = findViewById(R.id.haiciLoginView);
        lastLoginView = findViewById(R.id.lastLoginView);
        lastLoginIcon = (ImageView) findViewById(R.id.lastLoginIcon);
        lastLoginIcon.setOnClickListener(this);
        lastLoginName = (TextView) findViewById(R.id.lastLoginName);
        // Reads SettingsStore, so the banner reflects the buy user stored by earlier successful
        // logins.
        showBuyUserView();
    }

    /**
     * loginType is set to 4 before the checks, so it changes even when the network or privacy
     * check rejects the attempt. Task type 3 carries the username, the password, and the saved
     * session name and token, and its result reaches handleLoginResult through onSuccess2. This
     * method is also called after a successful registration, with the new account's credentials.
     */
    private void loginWithPassword(String userName, String password) {
        loginType = 4;
        //登录判断网络
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (!privacyCheck.isChecked()){
            ToastHelper.getInstance().showToastById(this,R.string.copy_right_check_and_agree_before_logging_in, Toast.LENGTH_SHORT);
            return;
        }

        // Cancels any request still in flight, so only the newest request can deliver a result.
        if (loginTask != null) {
            loginTask.cancelTask();
            loginTask = null;
        }

        showLoadingDialog(R.string.login_doing);
        Object[] args = new String[]{userName, password, savedUserId, savedSecret};
        loginTask = new HttpTask(3, args, this, true);
        String url = URLFactory.getLoginUrl(userName, password);
        loginTask.execute(new String[]{url});
    }

    /**
     * Final QQ step, sending the login type, openid and nickname as task type 12. It shows no
     * dialog of its own; the one from fetchQqUserInfo stays up until the result arrives.
     */
    private void loginWithOpenId(int type, String openId, String nickName) {
        if (loginTask != null) {
            loginTask.cancelTask();
            loginTask = null;
        }

        loginTask = new HttpTask(12, new Object[]{type, openId, nickName, savedUserId, savedSecret}, this, false);
        String url = URLFactory.getThirdUserLoginUrl(type, openId, nickName);
        loginTask.execute(new String[]{url});
    }

    /**
     * Checks the network and privacy consent, then sets loginType to 0 so that onActivityResult
     * forwards the QQ screen's result. It clears the stored account for type 0 and starts the SDK
     * login. The stage-one listener is kept in qqListener for that forwarding, and the scope
     * string lists the permissions requested.
     */
    private void startQqLogin(){
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (!privacyCheck.isChecked()){
            ToastHelper.getInstance().showToastById(this,R.string.copy_right_check_and_agree_before_logging_in, Toast.LENGTH_SHORT);
            return;
        }
        loginType = 0;
        AccountInfo.clearAccount(this, String.valueOf(0));
        qqListener = new QqLoginListener(1);
        tencentApi.login(this, "add_share,add_t,get_simple_userinfo", qqListener);
    }

    /**
     * Task type 5 carries email, password, email and code, and on success onSuccess2 logs in with
     * the first two. The phone form passes the phone number in the email slot. A non-empty code
     * selects the true flag for the register URL, so phone registration uses it; email
     * registration passes "" and gets false.
     */
    private void registerAccount(String userName, String password, String email, String checkCode) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (!privacyCheck.isChecked()){
            ToastHelper.getInstance().showToastById(this,R.string.copy_right_check_and_agree_before_logging_in, Toast.LENGTH_SHORT);
            return;
        }

        if (loginTask != null) {
            loginTask.cancelTask();
            loginTask = null;
        }

        showLoadingDialog(R.string.register_doing);
        loginTask = new HttpTask(5, new String[]{email, password, email, checkCode}, this, true);

        if (checkCode != null && checkCode.length() != 0) {
            String url = URLFactory.getRegisterUrl(email, password, email, checkCode, true);
            loginTask.execute(new String[]{url});
        } else {
            String url = URLFactory.getRegisterUrl(email, password, email, checkCode, false);
            loginTask.execute(new String[]{url});
        }
    }

    /**
     * Validates the phone field, then sends task type 27 with no arguments and starts the
     * 60-second countdown at once, without waiting for the response. onSuccess2 has no branch for
     * this type, so a reply only clears loginTask. A failure gets the generic network toast.
     */
    private void requestSmsCode() {
        String phone = phoneEdit.getEditableText().toString();
        if (phone == null || phone.trim().length() == 0) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_phonenumber, 1000);
            return;
        } else if (!InputValidator.isValidPhone(phone)) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_right_phonenumber, 1000);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (loginTask != null) {
            loginTask.cancelTask();
            loginTask = null;
        }
        loginTask = new HttpTask(27, null, this, true);
        loginTask.execute(new String[]{URLFactory.getRegSmsUrl(phone)});
        startCodeCountdown();
    }

    /**
     * Shows a banner for the stored buy user only when both a buy type and a name are stored. Type
     * 0 labels it as QQ; type 4 and any other type use the dict_name label. Taps on the banner are
     * handled in onClick.
     */
    private void showBuyUserView() {
        buyUserView = findViewById(R.id.buy_user_view);
        buyUserContent = findViewById(R.id.buy_user_content_view);
        buyUserContent.setOnClickListener(this);
        buyUserName = (TextView) findViewById(R.id.buy_user_name);

        String buyUserName = SettingsStore.getInstance().getBuyUserName();
        int buyUserType = SettingsStore.getInstance().getBuyUserType();
        if (buyUserType == -1 || StringTool.isEmptyString(buyUserName)) {
            buyUserView.setVisibility(View.GONE);
            return;
        }

        buyUserView.setVisibility(View.VISIBLE);
        String buyTypeName = getString(R.string.dict_name);
        switch (buyUserType) {
            case 0:
                buyTypeName = getString(R.string.other_login_qq);
                break;
            case 4:
                buyTypeName = getString(R.string.dict_name);
                break;
        }
        // The format string takes the account kind first and the user name second.
        this.buyUserName.setText(String.format(getString(R.string.buy_user_name), buyTypeName, buyUserName));
    }

    /**
     * Non-cancelable notice that the account is already bound. Its confirm button only dismisses
     * it, through its own listener rather than onClick, so the activity stays open.
     */
    private void showAccountBoundDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_trade_error, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        TextView title = (TextView) view.findViewById(R.id.dialog_title_text);
        TextView content = (TextView) view.findViewById(R.id.trade_result);
        title.setText(R.string.category_item_tip04);
        content.setText(getString(R.string.account_has_bind));
        View sureBtn = view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses an existing dialog without changing its text, so a different stringId takes effect
     * only after hideLoadingDialog has cleared the field.
     */
    private void showLoadingDialog(int stringId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.MyDialog, getString(stringId));
        }
        loadingDialog.showSafely();
    }

    /**
     * Sets the heading from the loginRequestFrom extra. Values 3, 4, 5 and 2 pick specific tips;
     * anything else, including the default 1, shows the app name.
     */
    private void initLoginTip() {
        int requestFrom = getIntent().getIntExtra("loginRequestFrom", 1);
        switch (requestFrom) {
            case 3:
                loginTipText.setText(R.string.login_sync_scb_tip);
                break;
            case 4:
                loginTipText.setText(R.string.login_sync_plan_tip);
                break;
            case 5:
                loginTipText.setText(R.string.login_bind_tip);
                break;
            case 2:
                loginTipText.setText(R.string.login_activate_tip);
                break;
            default:
                loginTipText.setText(R.string.app_name);
                break;
        }

        // A recent QQ user (type 0) gets the one-tap QQ shortcut. Any other stored type shows the
        // account and password form.
        accountType = SettingsStore.getInstance().getRecentUserType();
        if (accountType != 0) {
            haiciLoginView.setVisibility(View.VISIBLE);
            lastLoginView.setVisibility(View.GONE);
        } else {
            haiciLoginView.setVisibility(View.GONE);
            lastLoginView.setVisibility(View.VISIBLE);
            lastLoginIcon.setImageResource(R.drawable.image_login_qq);
            lastLoginName.setText(R.string.other_login_qq_tip);
        }
        loginView.setVisibility(View.VISIBLE);
        // The title follows loginAction, matching the login button text set in initViews.
        if (loginAction == 8) {
            titleText.setText(R.string.login);
        } else {
            titleText.setText(R.string.login_bind);
        }
    }

    /**
     * Builds the popup once and keeps it. Each call recomputes which entries show for the current
     * accountType, then drops the popup below the right title button.
     */
    private void showOtherLoginPopup() {
        if (otherLoginPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_account_login_other, null);
            otherLoginPopup = new PopupWindow(view, getResources().getDimensionPixelSize(R.dimen.gap_size_192), ViewGroup.LayoutParams.WRAP_CONTENT);

            otherLoginDict = view.findViewById(R.id.other_login_dict);
            otherLoginLine1 = view.findViewById(R.id.other_login_line1);
            otherLoginQq = view.findViewById(R.id.other_login_qq);
            otherLoginLine2 = view.findViewById(R.id.other_login_line2);
            otherLoginSina = view.findViewById(R.id.other_login_sina);
            otherLoginDict.setOnClickListener(this);
            otherLoginQq.setOnClickListener(this);
            otherLoginSina.setOnClickListener(this);
        }

        switch (accountType) {
            case 0:
                otherLoginDict.setVisibility(View.VISIBLE);
                otherLoginLine1.setVisibility(View.VISIBLE);
                otherLoginQq.setVisibility(View.GONE);
                otherLoginLine2.setVisibility(View.GONE);
                otherLoginSina.setVisibility(View.VISIBLE);
                break;
            case 1:
                otherLoginDict.setVisibility(View.VISIBLE);
                otherLoginLine1.setVisibility(View.VISIBLE);
                otherLoginQq.setVisibility(View.VISIBLE);
                otherLoginLine2.setVisibility(View.GONE);
                otherLoginSina.setVisibility(View.GONE);
                break;
            default:
                otherLoginDict.setVisibility(View.GONE);
                otherLoginLine1.setVisibility(View.GONE);
                otherLoginQq.setVisibility(View.VISIBLE);
                otherLoginLine2.setVisibility(View.VISIBLE);
                otherLoginSina.setVisibility(View.VISIBLE);
                break;
        }

        // These two lines run after the switch, so the second divider and the Sina entry stay
        // hidden for every accountType. Only the account and QQ entries can appear.
        otherLoginLine2.setVisibility(View.GONE);
        otherLoginSina.setVisibility(View.GONE);
        otherLoginPopup.showAsDropDown(rightButton);
    }

    /**
     * Rebuilds the list content on each call from UserDao's recent users. The popup window itself
     * is created once, sized by userListWidth and 150 dp high, and is shown 11 dp below the name
     * field.
     */
    private void showUserListPopup() {
        userNameEdit.clearFocus();
        final List<AccountInfo> users = UserDao.getRecentUsers();
        View view = getLayoutInflater().inflate(R.layout.layout_all_user, null);
        userListView = (ListView) view.findViewById(R.id.user_name_list);
        userAdapter = new UserNameAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag is a String array holding the position and the key that
                // UserDao.deleteUser takes.
                String[] strings = (String[]) v.getTag();
                int position = Integer.parseInt(strings[0]);
                AccountInfo user = users.get(position);
                String userName = user.userName;
                if (!StringTool.isEmptyString(user.bindPhone)) {
                    userName = user.bindPhone;
                }
                // If the deleted account is the one in the name field, the field is cleared too.
                // The name compared prefers the bound phone, just as the list does.
                String curUserName = userNameEdit.getText().toString().trim();
                if (userName.equals(curUserName)) {
                    userNameEdit.setText("");
                }
                users.remove(position);
                UserDao.deleteUser(strings[1]);
                // Removing the last account closes the popup and hides the arrow, since nothing is
                // left to pick.
                if (users.size() > 0) {
                    userAdapter.notifyDataSetChanged();
                } else {
                    dismissUserListPopup();
                    userPopArrow.setVisibility(View.GONE);
                }
            }
        });
        userListView.setAdapter(userAdapter);
        userAdapter.setUsers(users, userNameEdit.getText().toString().trim());
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row puts the bound phone into the name field, or the user name when no
                // phone is bound.
                String bindPhone = ((AccountInfo) userAdapter.getItem(position)).bindPhone;
                String userName = StringTool.isEmptyString(bindPhone) ? ((AccountInfo) userAdapter.getItem(position)).userName : bindPhone;
                userNameEdit.setText(userName);
                dismissUserListPopup();
            }
        });

        if (userListPopup == null) {
            userListPopup = new PopupWindow(view, userListWidth, DensityUtils.dipToPx(this, 150));
        } else {
            userListPopup.setContentView(view);
        }
        userListPopup.showAsDropDown(userNameEdit, 0, DensityUtils.dipToPx(this, 11));
        userPopArrow.setImageResource(R.drawable.arrow_up);
    }

    /**
     * A background thread posts one tick per second to uiHandler. At time 60 it posts "60" plus
     * the tip and disables the button, then 59, and so on down to 1. At time 0, or on the first
     * tick after codeCancelled is set, it posts the idle text with arg1 1 and sets time to -1,
     * which ends the loop. If not cancelled, that is 61 messages over about a minute.
     */
    private void startCodeCountdown() {
        codeCancelled = false;
        new Thread(new Runnable() {
            private int time = 60;

            public void run() {
                try {
                    while (time >= 0) {
                        Message msg = new Message();
                        msg.what = 5;
                        if (time <= 0 || codeCancelled) {
                            msg.arg1 = 1;
                            msg.obj = getString(R.string.register_get_code);
                            time = -1;
                        } else {
                            msg.arg1 = -1;
                            msg.obj = ("" + time) + getString(R.string.register_codeTip);
                            time--;
                        }
                        uiHandler.sendMessage(msg);
                        Thread.sleep(1 * 1000);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }).start();
    }

    /**
     * Only raises the flag. The button is restored by the thread's next tick, up to a second
     * later.
     */
    private void stopCodeCountdown() {
        codeCancelled = true;
    }

    /**
     * Checks in this order: non-blank email, valid email, non-blank password, length 6 to 20
     * inclusive (so 5 or 21 characters fail), the InputValidator password rule, then the agreement
     * box. Only when all pass does it call registerAccount, with an empty code.
     */
    private void registerByEmail() {
        String email = emailEdit.getText().toString();
        if (email == null || "".equals(email.trim())) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_email, 1000);
            return;
        } else if (!InputValidator.isValidEmail(email)) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_email_error, 1000);
            return;
        }

        String password = emailPasswordEdit.getText().toString();
        if (password == null || "".equals(password.trim())) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_password_null, 1000);
            return;
        } else if (password.length() < 6 || password.length() > 20) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
            return;
        } else if (!InputValidator.isValidPassword(password)) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
            return;
        }

        if (!agreementCheck.isChecked()) {
            ToastHelper.getInstance().showToastById(this, R.string.register_uncheck_agreement, 1000);
        } else {
            registerAccount(null, password, email, "");
        }
    }


    /**
     * Applies the same password rules as the email form, plus a non-blank, valid phone and SMS
     * code. On submit it stops the countdown, so the code button becomes usable again.
     */
    private void registerByPhone() {
        String phone = phoneEdit.getEditableText().toString();
        String password = phonePasswordEdit.getEditableText().toString();
        String code = codeEdit.getEditableText().toString();
        if (phone == null || phone.trim().length() == 0) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_phonenumber, 1000);
            return;
        } else if (!InputValidator.isValidPhone(phone)) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_right_phonenumber, 1000);
            return;
        }

        if (password == null || password.trim().length() == 0) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_password_null, 1000);
            return;
        } else if (password.length() < 6 || password.length() > 20) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
            return;
        } else if (!InputValidator.isValidPassword(password)) {
            ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
            return;
        }

        if (code == null || code.trim().length() == 0) {
            ToastHelper.getInstance().showToastById(this, R.string.register_code_null, 1000);
            return;
        } else if (!InputValidator.isValidCode(code)) {
            ToastHelper.getInstance().showToastById(this, R.string.register_code_error, 1000);
            return;
        }

        if (!agreementCheck.isChecked()) {
            ToastHelper.getInstance().showToastById(this, R.string.register_uncheck_agreement, 1000);
        } else {
            registerAccount(null, password, phone, code);
            stopCodeCountdown();
        }
    }

    /**
     * Keeps the dialog in bindDialog and routes both buttons to onClick, where sureBtn and
     * cancelBtn dismiss it and finish through finishWithBindResult. It is non-cancelable, so the
     * back key cannot close it without a choice.
     */
    private void showBindPhoneDialog() {
        bindDialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_bindphone, null);
        bindDialog.setContentView(view);
        bindDialog.setCancelable(false);
        bindDialog.show();
        Button sureButton = (Button) view.findViewById(R.id.sureBtn);
        Button cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * A press while a popup is open only closes it; the event is consumed so it does not reach the
     * views underneath. The other-login popup is checked first, so one press closes at most one
     * popup.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (otherLoginPopup != null && otherLoginPopup.isShowing()) {
                otherLoginPopup.dismiss();
                return true;
            }

            if (userListPopup != null && userListPopup.isShowing()) {
                userListPopup.dismiss();
                userPopArrow.setImageResource(R.drawable.arrow_down);
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clears the task and the dialog, then picks the toast by task type. Login types 3 and 12
     * share the login message, 5 gets the register message, and any other type, such as the SMS
     * request, gets the generic network error.
     */
    @Override
    public void onFailure(int type) {
        hideLoadingDialog();
        loginTask = null;
        int str = R.string.net_requesting_error;
        if (type == 3) {
            str = R.string.login_net_error;
        } else if (type == 5) {
            str = R.string.register_net_error;
        } else if (type == 12) {
            str = R.string.login_net_error;
        }
        ToastHelper.getInstance().showToastById(this, str, 1000);
    }

    /**
     * Login types go to handleLoginResult. After a successful registration (type 5), the email and
     * password stored as the task's first two arguments start a password login right away, so the
     * new account is signed in without a second tap.
     */
    @Override
    public void onSuccess2(int type, ResponseData data) {
        loginTask = null;
        hideLoadingDialog();
        if (type == 12) {
            handleLoginResult(data);
        } else if (type == 5) {
            if (data.message.equals(DataBusiness.SUCCESS_CODE)) {
                Object[] objects = data.args;
                loginWithPassword((String) objects[0], (String) objects[1]);
            } else {
                ToastHelper.getInstance().showToast(this, (String) data.data, 1000);
            }
        } else if (type == 3) {
            handleLoginResult(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: request code of the QQ login screen
        if (requestCode == 11101) {
            // Forwarded only while QQ login is the active path. The result goes to the stage-one
            // listener kept by startQqLogin.
            if (loginType == 0) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One switch handles every clickable view, including the popup entries and the bind dialog's
     * buttons, because all of them register this activity as their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                // On the register page, this returns to the login page. On the login page, it
                // cancels and closes, the same rule the back key follows in onKeyDown.
                if (contentFlipper.getDisplayedChild() == 1) {
                    contentFlipper.setDisplayedChild(0);
                    if (loginAction == 8) {
                        titleText.setText(R.string.login);
                    } else {
                        titleText.setText(R.string.login_bind);
                    }
                    hideSoftKeyboard(); // 隐藏软件盘
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            case R.id.right_btn:
                showOtherLoginPopup();
                break;
            case R.id.show_user_pop:
                showUserListPopup();
                break;
            case R.id.other_login_dict:
                dismissOtherLoginPopup();
                haiciLoginView.setVisibility(View.VISIBLE);
                lastLoginView.setVisibility(View.GONE);
                // Choosing the account entry switches to the account form and sets accountType to
                // 4. This changes the entries shown the next time the popup opens.
                accountType = 4;
                break;
            case R.id.other_login_qq:
                dismissOtherLoginPopup();
                startQqLogin();
                break;
            case R.id.buy_user_content_view:
                // The banner repeats the buyer's last method. QQ restarts QQ login; anything else
                // opens the account form with the stored name filled in.
                int buyUserType = SettingsStore.getInstance().getBuyUserType();
                if (buyUserType == 0) {
                    startQqLogin();
                } else {
                    haiciLoginView.setVisibility(View.VISIBLE);
                    lastLoginView.setVisibility(View.GONE);
                    accountType = 4;
                    userNameEdit.setText(SettingsStore.getInstance().getBuyUserName());
                }
                break;
            case R.id.lastLoginIcon:
                // Only the QQ case is acted on, since initLoginTip shows this icon only for
                // accountType 0.
                switch (accountType) {
                    case 0:
                        startQqLogin();
                        break;
                }
                break;
            case R.id.forgetPwdTV:
                startActivity(new Intent(this, GetPwdActivity.class));
                break;
            case R.id.login_account_delBtn:
                if (!(userNameEdit.getText().toString().length() < 0)) {
                    userNameEdit.setText("");
                }
                break;
            case R.id.loginBtn:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
                // Spaces are trimmed from the name, but the password is sent exactly as typed.
                String userName = StringTool.trimSpaces(userNameEdit.getText().toString());
                if (userName == null || userName.length() == 0) {
                    ToastHelper.getInstance().showToastById(this, R.string.login_input_username, 1000);
                    return;
                }

                String password = passwordEdit.getText().toString();
                if (password == null || password.length() == 0) {
                    ToastHelper.getInstance().showToastById(this, R.string.login_input_password, 1000);
                    return;
                }

                loginWithPassword(userName, password);
                break;
            case R.id.registerBtn01:
                // Opening the register page pre-ticks the agreement box and always starts on the
                // phone tab with empty fields.
                agreementCheck.setChecked(true);
                contentFlipper.setDisplayedChild(1);
                titleText.setText(R.string.register);
                switchRegisterTab(isPhoneMode = true);
                break;
            case R.id.registerBtn02:
                if (isPhoneMode) {
                    registerByPhone();
                } else {
                    registerByEmail();
                }
                break;
            case R.id.register_phone_account_delBtn:
                if (!(phoneEdit.getText().toString().length() < 0)) {
                    phoneEdit.setText("");
                }
                break;
            case R.id.register_email_account_delBtn:
                if (!(emailEdit.getText().toString().length() < 0)) {
                    emailEdit.setText("");
                }
                break;
            case R.id.registerBackBtn:
                contentFlipper.setDisplayedChild(0);
                if (loginAction == 8) {
                    titleText.setText(R.string.login);
                } else {
                    titleText.setText(R.string.login_bind);
                }
                hideSoftKeyboard(); //隐藏软件盘
                break;
            case R.id.phoneTab:
                switchRegisterTab(isPhoneMode = true);
                break;
            case R.id.emailTab:
                switchRegisterTab(isPhoneMode = false);
                break;
            case R.id.codeBtn:
                requestSmsCode();
                break;
            case R.id.agreementText:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.policy-site.example/foot/privacy.htm"));
                startActivity(intent);
                break;
            // Reached from the bind phone dialog. It finishes only when a logged-in user is known.
            case R.id.sureBtn:
                if (loginUser != null) {
                    if (bindDialog != null) {
                        bindDialog.dismiss();
                    }
                    finishWithBindResult(true);
                }
                break;
            // Declining binding still finishes with RESULT_OK, with the bindPhone extra set to
            // false.
            case R.id.cancelBtn:
                if (bindDialog != null) {
                    bindDialog.dismiss();
                }
                finishWithBindResult(false);
                break;
            case R.id.tv_secret_protocol:
                // Both policy pages are opened through the policy library with the same identifier
                // string.
                WelderexUserPolicyApi.showUserPrivacyPolicy(this, String.valueOf(12001));
                break;
            case R.id.tv_user_protocol:
                WelderexUserPolicyApi.showUserServicesAgreement(this, String.valueOf(12001));
                break;
        }
    }

    /**
     * Order matters here. The saved session decides loginAction before initViews and initLoginTip
     * read it. The QQ instance and the privacy checkbox are bound after the views, before any user
     * action can start a login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_and_register);
        enableStrictMode();
        leftButton = (Button) findViewById(R.id.left_btn);
        leftButton.setText(getString(R.string.back));
        leftButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.centerTitle);

        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setText(getString(R.string.login_other_account));
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        userPopArrow = (ImageView) findViewById(R.id.show_user_pop);
        userPopArrow.setOnClickListener(this);

        loginGroup = (LinearLayout) findViewById(R.id.ll_login_group);

        LoginSession session = UserDao.getOrderInfo();
        if (session != null) {
            savedUserId = session.getName();
            savedSecret = session.getToken();
        }

        tipBindPhone = getIntent().getBooleanExtra("tipBindPhone", false);
        // 9: login and bind the saved order, 8: plain login
        if (!StringTool.isEmptyString(savedUserId) && !StringTool.isEmptyString(savedSecret)) {
            loginAction = 9;
        } else {
            loginAction = 8;
        }
        // The nulls become empty strings only after loginAction is decided. An absent session
        // still means plain login, and task arguments never carry null.
        if (savedUserId == null) {
            savedUserId = "";
        }
        if (savedSecret == null) {
            savedSecret = "";
        }
        userPrefs = SettingsStore.getInstance();

        initViews();
        initLoginTip();
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Gives the space to the right of the group's first child: the group width minus that
        // child's right edge. For example, a 1000 px group whose first child sits at left 40 with
        // width 120 gives 840 px. The value is read only when the user popup is first created.
        accountDelButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                userListWidth = loginGroup.getWidth() - loginGroup.getChildAt(0).getWidth() - loginGroup.getChildAt(0).getLeft();
            }
        });
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        findViewById(R.id.tv_secret_protocol).setOnClickListener(this);
        // Read by every login and register request method, each of which refuses to proceed while
        // it is unchecked.
        privacyCheck = (CheckBox) findViewById(R.id.tv_privacy_title);
    }


    /**
     * Closes the bind dialog, the loading dialog and the other-login popup so none of them
     * outlives the window.
     */
    @Override
    protected void onDestroy() {
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
            bindDialog = null;
        }
        hideLoadingDialog();
        dismissOtherLoginPopup();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key priority: an open loading dialog is closed and its request cancelled; otherwise
        // the register page returns to login; otherwise the activity closes with RESULT_CANCELED.
        // The key is consumed in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back pressed
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismissSafely();
                loadingDialog = null;

                if (loginTask != null) {
                    loginTask.cancelTask();
                    loginTask = null;
                }
            } else if (contentFlipper.getDisplayedChild() == 1) {
                contentFlipper.setDisplayedChild(0);
                if (loginAction == 8) {
                    titleText.setText(R.string.login);
                } else {
                    titleText.setText(R.string.login_bind);
                }
                hideSoftKeyboard(); //隐藏软件盘
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-checks the recent users on each resume, so the arrow appears only while at least one
     * stored account is there to choose from.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringTool.isListEmpty(UserDao.getRecentUsers())) {
            userPopArrow.setVisibility(View.GONE);
        } else {
            userPopArrow.setVisibility(View.VISIBLE);
        }
    }
}

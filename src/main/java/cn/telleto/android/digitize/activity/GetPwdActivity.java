/*
 * Runs the two-step password recovery screen. A phone or email tab collects input, and a confirm
 * pane takes the new password once the phone code is accepted. Clicks go through onClick into
 * submit, which picks its checks by which pane and tab are visible and then starts one HttpTask
 * tagged with a request id. onSuccess2 and onFailure receive the results and switch on that id.
 * Each sender cancels any earlier requestTask before replacing it, and a shared loading dialog is
 * shown and cleared around calls, while a background thread counts down the get-code button
 * through the handler until isCancelCountDown is set.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.service.DataBusiness;
import app.service.HttpTaskListener;
import app.service.ResponseData;
import app.service.HttpTask;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.view.LoadingDialog;

/** 找回密码第一步界面 */
public class GetPwdActivity extends BaseActivity implements View.OnClickListener, HttpTaskListener {


    /** 父View */
    private View parentView;

    /** 顶部导航条左面按钮 */
    private Button leftButton;

    /** 标题View */
    private TextView titleView;

    /** 内容区View */
    private View contentView;

    /** 选项卡 - 手机 */
    private TextView phoneTab;

    /** 手机下划线 */
    private View phoneLine;

    /** 选项卡 - 邮箱 */
    private TextView emailTab;

    /** 邮箱下划线 */
    private View emailLine;

    /** 手机View */
    private View phoneView;

    /** 手机号码输入框 */
    private EditText phoneNumInput;

    /** 验证码输入框 */
    private EditText codeInput;

    /** 获取验证码按钮 */
    private TextView getCodeButton;

    /** 手机号删除按钮 */
    private ImageView phoneClearButton;

    /** 邮箱View */
    private View emailView;

    /** 邮箱输入框 */
    private EditText emailInput;

    /** 邮箱删除按钮 */
    private ImageView emailClearButton;

    /** 确认按钮 */
    private Button confirmButton;

    /** 确认View */
    private View confirmView;

    /** 新密码 */
    private EditText confirmPwdInput;

    /** 确认新密码 */
    private EditText confirmPwd2Input;

    /** 确认修改密码按钮 */
    private Button confirmPwdButton;

    /** 密码是否可见checkbox */
    private CheckBox pwdVisibleCheckBox;

    /** 确认密码是否可见checkbox */
    private CheckBox pwd2VisibleCheckBox;

    /** 网络请求异步任务 */
    private HttpTask requestTask;

    /** 是否取消倒计时 */
    private boolean isCancelCountDown = false;

    /**
     * Created lazily by showLoading2 and set back to null when dismissLoading finds it showing, so
     * the next request builds a new dialog with its own message text.
     */
    private LoadingDialog loadingDialog5;

    /**
     * Receives countdown messages from the background thread and applies them on the thread this
     * handler was created on, where the views may be touched. A message with what 0 carries the
     * button text in obj, and arg1 -1 locks the button while 1 unlocks it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages with any other what value are ignored, and any arg1 other than -1 or 1
            // leaves clickability unchanged.
            if (msg.what == 0) {
                getCodeButton.setText((String) msg.obj);
                int arg = msg.arg1;
                if (arg == -1) {
                    // 不能点击
                    getCodeButton.setClickable(false);
                } else if (arg == 1) {
                    // 可以点击
                    getCodeButton.setClickable(true);
                }
            }
        };
    };

    /**
     * Looks up the views of the forgetpwd layout, attaches this activity as click listener and
     * sets the starting states. It must run after setContentView, as onCreate does, and it ends by
     * selecting the phone tab.
     */
    private void initViews() {

        parentView = (View) findViewById(R.id.parent);

        leftButton = (Button) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);

        // 导航条
        titleView = (TextView) findViewById(R.id.centerTitle);
        titleView.setText(R.string.getpwd);

        // 内容View
        contentView = (View) findViewById(R.id.contentView);

        phoneTab = (TextView) findViewById(R.id.phoneTab);
        phoneTab.setOnClickListener(this);

        phoneLine = findViewById(R.id.phoneLine);

        emailTab = (TextView) findViewById(R.id.emailTab);
        emailTab.setOnClickListener(this);

        emailLine = findViewById(R.id.emailLine);

        // 手机View
        phoneView = (View) findViewById(R.id.phoneView);

        phoneNumInput = (EditText) findViewById(R.id.phoneNumET);

        codeInput = (EditText) findViewById(R.id.codeET);

        getCodeButton = (TextView) findViewById(R.id.codeBtn);
        getCodeButton.setOnClickListener(this);

        phoneClearButton = (ImageView) findViewById(R.id.getpassword_phone_delBtn);
        phoneClearButton.setOnClickListener(this);

        // Shows the phone clear button once the field has text and hides it when the field is
        // emptied. Only onTextChanged does any work.
        phoneNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() > 0) {
                    // The button is only switched on from INVISIBLE, so a button that is GONE
                    // stays hidden here.
                    if (phoneClearButton.getVisibility() == View.INVISIBLE) {
                        phoneClearButton.setVisibility(View.VISIBLE);
                    }
                }
                if (s.length() == 0) {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 邮箱View
        emailView = (View) findViewById(R.id.emailView);

        emailInput = (EditText) findViewById(R.id.emailNumET);

        emailClearButton = (ImageView) findViewById(R.id.getpassword_email_delBtn);
        emailClearButton.setOnClickListener(this);

        // Same clear-button rule as the phone field, applied to the email field and its own clear
        // button.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.length() > 0) {
                    if (emailClearButton.getVisibility() == View.INVISIBLE) {
                        emailClearButton.setVisibility(View.VISIBLE);
                    }
                }
                if (s.length() == 0) {
                    emailClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 按钮
        confirmButton = (Button) findViewById(R.id.comfirmBtn);
        confirmButton.setOnClickListener(this);

        confirmView = (View) findViewById(R.id.comfirmView);

        confirmPwdInput = (EditText) findViewById(R.id.comfirmPwdET);

        confirmPwd2Input = (EditText) findViewById(R.id.comfirmPwd2ET);

        confirmPwdButton = (Button) findViewById(R.id.comfirmPwdBtn);
        confirmPwdButton.setOnClickListener(this);

        pwdVisibleCheckBox = (CheckBox) findViewById(R.id.iscomfirmPwdETVisbleCheckBox);

        pwd2VisibleCheckBox = (CheckBox) findViewById(R.id.iscomfirmPwd2ETVisbleCheckBox);
        // The starting check state is applied before the listener is attached, because attaching a
        // listener does not fire it for the current value.
        if (pwdVisibleCheckBox.isChecked()) {
            confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else {
            // Masked mode combines the text class with the password variation.
            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        pwdVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // After the input type changes, the cursor is placed after the last character.
                // Empty text is skipped, so setSelection never gets a position past an empty
                // field.
                String pwd = confirmPwdInput.getText().toString();
                if (pwd.length() > 0) {
                    confirmPwdInput.setSelection(pwd.length());
                }
            }
        });
        // Same starting-state and listener pattern as the first password field, applied to the
        // confirmation field.
        if (pwd2VisibleCheckBox.isChecked()) {
            confirmPwd2Input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else {
            confirmPwd2Input.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        pwd2VisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPwd2Input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else {
                    confirmPwd2Input.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                String pwd2 = confirmPwd2Input.getText().toString();
                if (pwd2.length() > 0) {
                    confirmPwd2Input.setSelection(pwd2.length());
                }
            }
        });
        // Starts on the phone tab, which also clears the email field.
        switchTab(true);
    }

    /** 发送验证码 */
    private void sendPhoneCode() {
        // The text is validated and sent untrimmed, and trim only decides whether it counts as
        // blank.
        String phoneNum = phoneNumInput.getEditableText().toString();
        if (phoneNum == null || phoneNum.trim().length() == 0) {
            // 提示输入手机号码
            ToastHelper.getInstance().showToastById(this, R.string.register_input_phonenumber,
                    1000);
            return;
        }
        // The checks are repeated here because the code button can be pressed before submit has
        // ever run.
        if (!InputValidator.isValidPhone(phoneNum)) {
            // 提示输入正确的手机号码
            ToastHelper.getInstance().showToastById(this, R.string.register_input_right_phonenumber,
                    1000);
            return;
        }
        // 请求 发送手机验证码
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        // Cancels any request still held so that requestTask refers only to the newest call.
        if (requestTask != null) {
            // 取消上次请求
            requestTask.cancelTask();
            requestTask = null;
        }
        // onSuccess2 has no branch for request id 27, so a reply there only clears the loading
        // dialog, and onFailure shows the generic error toast. No args are attached and no loading
        // dialog is shown for this request.
        requestTask = new HttpTask(
                27, null, this, true);
        // The countdown starts when the request is issued, not when a reply arrives, so the button
        // locks even if the send later fails.
        requestTask.execute(URLFactory.getResetPwdSmsUrl(phoneNum));
        // 开启倒计时
        startCountDown();
    }

    /** 邮箱找回密码 */
    private void requestEmailReset(String email) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (requestTask != null) {
            // 取消上次请求
            requestTask.cancelTask();
            requestTask = null;
        }
        // Shows the loading text chosen when the dialog was created, which may differ if a dialog
        // is still held.
        showLoading2(R.string.net_requesting);
        // The email rides along as args, and case 5 of onSuccess2 reads it back from res.args[0]
        // to quote it in the dialog text.
        Object[] args = {
            email
        };
        requestTask = new HttpTask(
                5, args, this,
                true);
        requestTask.execute(URLFactory.getEmailPasswordUrl(email));
    }

    /** 重置手机密码 */
    private void resetPhonePassword(String phone, String code, String pwd,
            String pwd2) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (requestTask != null) {
            // 取消上次请求
            requestTask.cancelTask();
            requestTask = null;
        }
        showLoading2(R.string.net_requesting);
        // The phone and password travel as args for request id 6. That success branch builds its
        // text from res.data and does not read them.
        Object[] args = {
                phone, pwd
        };
        requestTask = new HttpTask(
                6, args,
                this, true);
        // Both password copies go into the URL, and submit has already checked that they are
        // equal.
        requestTask.execute(URLFactory.getResetPassUrl(phone, code, pwd, pwd2));
    }

    /**
     * Shows the shared loading dialog and builds it only when none is held. resId is used only at
     * creation, so a dialog that is still held keeps its first message.
     */
    private void showLoading2(int resId) {
        if (loadingDialog5 == null) {
            loadingDialog5 = new LoadingDialog(this, R.style.MyDialog, getString(resId));
        }
        loadingDialog5.showSafely();
    }

    /**
     * The reference is cleared only when the dialog is showing. A dialog that was created but is
     * not showing is kept and reused by showLoading2.
     */
    private void dismissLoading() {
        if (loadingDialog5 != null && loadingDialog5.isShowing()) {
            loadingDialog5.dismissSafely();
            loadingDialog5 = null;
        }
    }

    /**
     * Resets the cancel flag, then posts one message per second from a new thread. With countNum
     * 60, the locked messages read 60, 59 down to 1. At 0 a message restores the get-code text and
     * unlocks the button, and countNum becomes -1, so the loop ends after 61 messages and about 61
     * seconds.
     */
    private void startCountDown() {
        // The reset must come before the thread starts, or a flag left true by an earlier cancel
        // would stop the new countdown on its first tick.
        isCancelCountDown = false;
        new Thread(new Runnable() {
            private int countNum = 60;

            @Override
            public void run() {
                try {
                    while (countNum >= 0) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 0;
                        if (countNum > 0) {
                            // Cancellation is checked once per tick, so after cancelCountDown the
                            // button gets one unlock message within about a second and the loop
                            // ends.
                            if (isCancelCountDown) {
                                msg.arg1 = 1;
                                msg.obj = getString(R.string.register_get_code);
                                countNum = -1;
                            }
                            else {
                                msg.arg1 = -1;
                                // Builds the locked text from the current number followed by the
                                // codeTip string, for example 42 plus that suffix.
                                msg.obj = countNum
                                        + getString(R.string.register_codeTip);
                                countNum--;
                            }
                        }
                        else {
                            msg.arg1 = 1;
                            msg.obj = getString(R.string.register_get_code);
                            // Setting -1 ends the while loop after this last message is sent.
                            countNum = -1;
                        }
                        handler.sendMessage(msg);
                        // The sleep comes after the send, so the first number appears immediately
                        // and each later one about a second apart.
                        Thread.sleep(1000);
                    }
                }
                catch (Exception e) {
                    // An exception here, such as an interrupt during sleep, ends the countdown
                    // with no unlock message from this path.
                    Logger.error("GetPwdActivity", e);
                }
            }
        }).start();
    }

    /** 取消倒计时 */
    private void cancelCountDown() {
        // Only raises the flag, and a running countdown thread notices it on its next tick. With
        // no thread running, the flag stays set until startCountDown resets it.
        isCancelCountDown = true;
    }

    /** 手机找回密码 */
    private void verifyPhoneCode(String phone, String code) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.getInstance().showNetworkSettingDialog(this);
            return;
        }
        if (requestTask != null) {
            // 取消上次请求
            requestTask.cancelTask();
            requestTask = null;
        }
        // Uses the requesting string, while the reset calls use net_requesting, but that text
        // applies only when showLoading2 creates a new dialog.
        showLoading2(R.string.requesting);
        // Request id 7 is the one whose success branch switches from the input pane to the confirm
        // pane.
        Object[] args = {
                phone, code
        };
        requestTask = new HttpTask(
                7, args, this,
                true);
        requestTask.execute(URLFactory.getPasswordByMobileUrl(phone, code));
    }

    /** 返回 */
    private void goBack() {
        // In the confirm pane, back returns to the input pane and wipes both password fields. The
        // phone and code stay filled so they can be sent again. From the input pane it closes the
        // activity.
        if (confirmView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            confirmPwdInput.setText("");
            confirmPwd2Input.setText("");
            titleView.setText(R.string.getpwd);
        }
        else
        {
            finish();
        }
    }

    /**
     * Restyles both tabs and shows exactly one input view. Choosing phone clears the email field.
     * Choosing email clears the phone and code fields and cancels any countdown. Each tab label is
     * wrapped in an HTML font color that Html.fromHtml turns into styled text, purple-grey for the
     * selected tab and grey for the other.
     */
    private void switchTab(boolean isPhone) {
        if (isPhone) {
            phoneLine.setBackgroundResource(R.color.home_default_bg);

            phoneTab.setBackgroundResource(R.drawable.pwd_tab_s);
            phoneTab.setText(Html.fromHtml("<font color='#7b76ad'>"
                    + getResources().getString(R.string.getpwd_phone_tab)
                    + "</font>"));

            phoneView.setVisibility(View.VISIBLE);

            emailLine.setBackgroundResource(R.color.stroke_bg);

            emailTab.setBackgroundResource(R.drawable.email_tab_n);
            emailTab.setText(Html.fromHtml("<font color='#888888'>"
                    + getResources().getString(R.string.getpwd_email_tab)
                    + "</font>"));

            emailView.setVisibility(View.GONE);

            emailInput.setText("");
        }
        else {
            phoneLine.setBackgroundResource(R.color.stroke_bg);

            phoneTab.setBackgroundResource(R.drawable.phone_tab_n);
            phoneTab.setText(Html.fromHtml("<font color='#888888'>"
                    + getResources().getString(R.string.getpwd_phone_tab)
                    + "</font>"));

            phoneView.setVisibility(View.GONE);

            phoneNumInput.setText("");
            codeInput.setText("");

            // Raises the cancel flag so a running countdown unlocks the get-code button within a
            // tick, before the user can come back to the phone tab.
            cancelCountDown();

            emailLine.setBackgroundResource(R.color.home_default_bg);

            emailTab.setBackgroundResource(R.drawable.pwd_tab_s);
            emailTab.setText(Html.fromHtml("<font color='#7b76ad'>"
                    + getResources().getString(R.string.getpwd_email_tab)
                    + "</font>"));

            emailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard through the window token of the given field. It does nothing when
     * the input method manager reports itself inactive.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }
    }

    /** 提交表单 */
    private void submit() {
        // The visible pane decides the action. In the input pane, the phone view verifies the code
        // and the email view asks for an email reset. In the confirm pane the password is reset.
        // Each check shows one toast and returns at the first failure, so no request starts with
        // input that fails a check.
        if (contentView.getVisibility() == View.VISIBLE) {
            if (phoneView.getVisibility() == View.VISIBLE) {
                String phoneNum = phoneNumInput.getEditableText().toString();
                String code = codeInput.getEditableText().toString();
                if (phoneNum == null || phoneNum.trim().length() == 0) {
                    // 提示输入手机号码
                    ToastHelper.getInstance().showToastById(this, R.string.register_input_phonenumber,
                            1000);
                    return;
                }
                if (!InputValidator.isValidPhone(phoneNum)) {
                    // 提示输入正确的手机号码
                    ToastHelper.getInstance().showToastById(this, R.string.register_input_right_phonenumber,
                            1000);
                    return;
                }

                // The code is checked only after the phone number passes, so a user with both
                // fields wrong sees only the phone message first.
                if (code == null || code.trim().length() == 0) {
                    // 验证码为空
                    ToastHelper.getInstance().showToastById(this, R.string.register_code_null,
                            1000);
                    return;
                }
                if (!InputValidator.isValidCode(code)) {
                    // 验证码错误
                    ToastHelper.getInstance().showToastById(this, R.string.register_code_error,
                            1000);
                    return;
                }
                hideKeyboard(codeInput);
                // 请求服务器 输入手机验证码
                verifyPhoneCode(phoneNum, code);
            }
            else if (emailView.getVisibility() == View.VISIBLE) {
                String email = emailInput.getEditableText().toString();
                if (email == null || email.trim().length() == 0) {
                    // 提示输入邮箱
                    ToastHelper.getInstance().showToastById(this, R.string.register_input_email,
                            1000);
                    return;
                }
                if (!InputValidator.isValidEmail(email)) {
                    // 提示输入正确的邮箱
                    ToastHelper.getInstance().showToastById(this, R.string.register_input_email_error,
                            1000);
                    return;
                }
                hideKeyboard(emailInput);
                // 邮箱验证 请求网络
                requestEmailReset(email);
            }
        }
        else {
            // 手机重置密码
            String phoneNum = phoneNumInput.getEditableText().toString();
            String code = codeInput.getEditableText().toString();
            String pwd = confirmPwdInput.getEditableText().toString();
            String pwd2 = confirmPwd2Input.getEditableText().toString();
            if (pwd == null || pwd.trim().length() == 0) {
                // 提示输入新密码
                ToastHelper.getInstance().showToastById(this, R.string.getpwd_comfirmpwd_hint,
                        1000);
                return;
            }
            // Length is measured on the raw text, so 5 characters fail, 6 and 20 pass, and 21
            // fail. Spaces count toward the length.
            if (pwd.length()<6 || pwd.length()>20) {
                // 密码长度不合法
                ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error,
                        1000);
                return;
            }
            if (!InputValidator.isValidPassword(pwd)) {
                // 密码格式不合法
                ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error,
                        1000);
                return;
            }
            // pwd2 is checked only for blank and for equality. Once it equals pwd, it has also
            // passed pwd's length and format checks.
            if (pwd2 == null || pwd2.trim().length() == 0) {
                // 提示输入确认密码
                ToastHelper.getInstance().showToastById(this, R.string.getpwd_comfirmpwd2_hint,
                        1000);
                return;
            }
            if (!pwd.equals(pwd2)) {
                // 提示新密码与确认密码必须一致
                ToastHelper.getInstance().showToastById(this, R.string.getpwd_comfirmpwd_error,
                        1000);
                return;
            }
            hideKeyboard(confirmPwd2Input);
            // 请求网络 输入确认的密码
            resetPhonePassword(phoneNum, code, pwd, pwd2);
        }
    }

    @Override
    public void onFailure(int requestId) {
        // Every request id ends the same way here: the dialog is cleared, the task is released and
        // one generic error toast is shown.
        dismissLoading();
        requestTask = null;
        ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
    }

    @Override
    public void onSuccess2(int requestId, ResponseData res) {
        // The dialog is dismissed before the switch, so ids with no case, such as 27, still clear
        // it.
        dismissLoading();
        switch (requestId) {
            // Code verification and the reset cases 5 and 6 judge success from res.message.
            case 7: {
                // res.data holds the server text, which is shown as a toast when res.message is
                // not the success code.
                String message = (String) res.data;
                if (DataBusiness.SUCCESS_CODE.equals(res.message)) {
                    // 转跳到替换密码界面
                    contentView.setVisibility(View.GONE);
                    titleView.setText(R.string.reset_password);
                    confirmView.setVisibility(View.VISIBLE);
                }
                else {
                    ToastHelper.getInstance().showToast(this, message, 1000);
                }
                break;
            }
            case 5: {
                String msg = (String) res.data;
                if (DataBusiness.SUCCESS_CODE.equals(res.message)) {
                    // Reads back the email passed as args in requestEmailReset and puts it in
                    // quotes between the two tip strings, giving tip1, the quoted address, then
                    // tip2.
                    String data = (String) res.args[0];
                    String lastStr = getResources().getString(R.string.getpwd_email_tip1);
                    lastStr += "\"" + data + "\"";
                    lastStr += getResources().getString(R.string.getpwd_email_tip2);
                    // 弹出提示框
                            final Dialog dialog = new Dialog(this, R.style.MyDialog);
                           View dialogView = View.inflate(this, R.layout.dialog_text, null);
                           TextView textView = (TextView) dialogView.findViewById(R.id.dialog_content_text);
                            textView.setText(lastStr);

                            Button sureBtn = ((Button) dialogView.findViewById(R.id.sureBtn));
                            sureBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            ((Button) dialogView.findViewById(R.id.cancelBtn)).setVisibility(View.GONE);
                            dialog.show();

                            dialog.setContentView(dialogView);
                }
                else {
                    ToastHelper.getInstance().showToast(this, msg, 1000);
                }
                break;
            }
            case 6: {
                // On success res.data itself becomes the dialog text, unlike case 5, which builds
                // its own sentence.
                String result = (String) res.data;
                if (DataBusiness.SUCCESS_CODE.equals(res.message)) {
                    // 弹出提示框
                           final Dialog dialog = new Dialog(this, R.style.MyDialog);
                           View dialogView = View.inflate(this, R.layout.dialog_text, null);
                           TextView textView = (TextView) dialogView.findViewById(R.id.dialog_content_text);
                           textView.setText(result);
                           Button sureBtn = ((Button) dialogView.findViewById(R.id.sureBtn));
                            sureBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                           ((Button) dialogView.findViewById(R.id.cancelBtn)).setVisibility(View.GONE);
                           dialog.show();

                           dialog.setContentView(dialogView);
                }
                else {
                    ToastHelper.getInstance().showToast(this, result, 1000);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable view registered in initViews to its action.
        switch (v.getId()) {
            case R.id.phoneTab:
                switchTab(true);
                break;
            case R.id.emailTab:
                switchTab(false);
                break;
            case R.id.codeBtn:
                // 获取验证码
                sendPhoneCode();
                break;
            case R.id.getpassword_phone_delBtn:
                if (phoneNumInput.getText().toString().length() >= 0) {
                    phoneNumInput.setText("");
                }
                break;
            case R.id.getpassword_email_delBtn:
                if (emailInput.getText().toString().length() >= 0) {
                    emailInput.setText("");
                }
                break;
            case R.id.comfirmBtn:
                // 提交验证
                cancelCountDown();
                submit();
                break;
            case R.id.comfirmPwdBtn:
                // Same submit entry point, since submit itself decides which pane's fields to
                // check.
                submit();
                break;
            case R.id.left_btn:
                goBack();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its lookups read from this layout.
        setContentView(R.layout.forgetpwd);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // onPause has already cancelled the countdown.
        if (requestTask != null) {
            // Cancels and releases any pending request and the loading dialog before the activity
            // goes away.
            requestTask.cancelTask();
            requestTask = null;
        }
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back while loading abandons the current request and hides the dialog but stays on the
        // screen. Otherwise it follows goBack, which steps out of the confirm pane before
        // finishing. Returning true keeps the default back handling from also finishing the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog5 != null && loadingDialog5.isShowing()) {
                loadingDialog5.dismissSafely();
                loadingDialog5 = null;
                if (requestTask != null) {
                    requestTask.cancelTask();
                    requestTask = null;
                }
            }
            else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the countdown, so the get-code button is unlocked within a tick
        // and a new code can be asked for on return.
        super.onPause();
        // 取消倒计时
        cancelCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}

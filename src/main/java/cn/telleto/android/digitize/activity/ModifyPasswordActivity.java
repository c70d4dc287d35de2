package cn.telleto.android.digitize.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;

/**
 * Changes the password of the logged-in account (extras auth, uid, phone_num). With a bound phone
 * the old password is replaced by an SMS code sent to that phone.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, HttpTaskListener {

	private String auth;
	private String uid;
	private String phoneNum;

	private EditText oldPwdInput;
	private EditText codeInput;
	private EditText newPwdInput;
	private EditText newPwd2Input;

	private HttpTask requestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		auth = getIntent().getStringExtra("auth");
		uid = getIntent().getStringExtra("uid");
		phoneNum = getIntent().getStringExtra("phone_num");
		initViews();
	}

	private boolean hasPhone() {
		return !TextUtils.isEmpty(phoneNum);
	}

	private void initViews() {
		Button leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.centerTitle);
		titleView.setText(R.string.modify_password_title);

		oldPwdInput = (EditText) findViewById(R.id.modifyOldPwdET);
		codeInput = (EditText) findViewById(R.id.modifyCodeET);
		newPwdInput = (EditText) findViewById(R.id.modifyNewPwdET);
		newPwd2Input = (EditText) findViewById(R.id.modifyNewPwd2ET);
		findViewById(R.id.modifyCodeBtn).setOnClickListener(this);
		findViewById(R.id.modifyPwdBtn).setOnClickListener(this);

		// A bound phone verifies by SMS code; otherwise the old password is asked for.
		findViewById(R.id.modifyCodeView).setVisibility(hasPhone() ? View.VISIBLE : View.GONE);
		findViewById(R.id.modifyOldPwdView).setVisibility(hasPhone() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.modifyCodeBtn:
			sendCode();
			break;
		case R.id.modifyPwdBtn:
			submit();
			break;
		}
	}

	private void startTask(HttpTask task, String url) {
		if (requestTask != null) {
			requestTask.cancelTask();
		}
		requestTask = task;
		requestTask.execute(url);
	}

	private void sendCode() {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
			return;
		}
		// 27 sends the request without parsing the reply.
		startTask(new HttpTask(27, null, this, true), URLFactory.getResetPwdSmsUrl(phoneNum));
		ToastHelper.getInstance().showToastById(this, R.string.modify_password_code_sent, 1000);
	}

	private void submit() {
		String check = hasPhone() ? codeInput.getText().toString().trim() : oldPwdInput.getText().toString();
		String pwd = newPwdInput.getText().toString();
		String pwd2 = newPwd2Input.getText().toString();
		if (check.length() == 0) {
			ToastHelper.getInstance().showToastById(this,
					hasPhone() ? R.string.modify_password_code_hint : R.string.modify_password_old_hint, 1000);
			return;
		}
		if (!InputValidator.isValidPassword(pwd)) {
			ToastHelper.getInstance().showToastById(this, R.string.register_input_password_error, 1000);
			return;
		}
		if (!pwd.equals(pwd2)) {
			ToastHelper.getInstance().showToastById(this, R.string.getpwd_comfirmpwd_error, 1000);
			return;
		}
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
			return;
		}
		hideInputMethod(newPwd2Input);
		String url = hasPhone() ? URLFactory.getModifyPassByMobileUrl(phoneNum, check, pwd, auth)
				: URLFactory.getModifyPassUrl(check, pwd, auth);
		showLoading(R.string.net_requesting);
		// The reply handler reads the new password from args[1] and the user id from args[2].
		startTask(new HttpTask(38, new Object[] { auth, pwd, uid }, this), url);
	}

	@Override
	public void onSuccess2(int requestId, ResponseData res) {
		if (requestId != 38) {
			return;
		}
		dismissLoadingDialog();
		requestTask = null;
		ToastHelper.getInstance().showToast(this, (String) res.data, 1000);
		if (DataBusiness.SUCCESS_CODE.equals(res.message)) {
			finish();
		}
	}

	@Override
	public void onFailure(int requestId) {
		if (requestId != 38) {
			return;
		}
		dismissLoadingDialog();
		requestTask = null;
		ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
	}
}

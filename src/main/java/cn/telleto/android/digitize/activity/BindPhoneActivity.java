/*
 * Binds a phone number to the active account or releases it, choosing between the two from the
 * "type" intent extra ("bind" or "release"). The user requests a verification code (task 27), and
 * success starts a 60-second countdown thread that posts button text through handler. Submitting
 * validates the phone and code and sends task 10 or 11. All requests go through the single task
 * field, and each new request cancels the one before. A successful bind or release finishes with
 * RESULT_OK, while the title back button and the back key finish with RESULT_CANCELED.
 */
package cn.telleto.android.digitize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.UserDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.InputValidator;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;

/**
 * <pre>
 * 绑定+解绑 手机
 * </pre>
 */
public class BindPhoneActivity extends BaseActivity implements
		OnClickListener,HttpTaskListener {

	private AccountInfo accountInfo;
	private EditText phoneEdit, codeEdit;
	private ImageView clearPhoneButton;
	private TextView codeButton, submitButton;
	/**
	 * Set by stopCountdown and read by the countdown thread, which on its next tick posts the
	 * reset text and ends.
	 */
	private boolean countdownStopped = false;
	private LoadingDialog loadingDialog;
	/**
	 * Holds the one request in flight; set to null when it completes, fails or is cancelled.
	 */
	private HttpTask task = null;
	private  View parentView;
	/**
	 * Read from the intent in onCreate; it picks both the screen labels and which request
	 * requestBindOrRelease sends.
	 */
	String type=null;
	private Button leftButton;
	private View  titleBar;
	private TextView titleText,tipText;
	private TextView userNameText;
	TextView authorityText;

	/**
	 * The type extra picks bind (task 10) or release (task 11); any other value shows the loading
	 * dialog but sends no request.
	 */
	private void requestBindOrRelease(String mobile, String code) {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		// Cancels any earlier request so that task refers only to the one started here.
		if (task != null) {
			task.cancelTask();
			task = null;
		}

		showRequestLoading(R.string.requesting);
		if(type.equals("bind"))
		{
		// 10：绑定手机
		task = new HttpTask(10,
				new String[] { mobile, accountInfo.auth, accountInfo.uid },
				this, true);
		task.execute(new String[] {
				URLFactory.getBindMobileUrl(mobile,accountInfo.auth,code)});
		}
		else if(type.equals("release"))
		{
			// 11：解绑手机
			task = new HttpTask(11,
					new String[] { mobile, accountInfo.auth, accountInfo.uid },
					this, true);
			task.execute(new String[] {
					URLFactory.getUnbindMobileUrl(mobile,accountInfo.auth,code)});
		}
	}

	private void finishWithOk() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Stops the countdown first, so its thread posts the reset text once more and ends instead of
	 * counting on.
	 */
	private void finishCancelled() {
		stopCountdown();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Nulls the dialog after dismissing it, so the next showRequestLoading builds a new one with
	 * its own message.
	 */
	private void dismissLoading() {
		if (loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.dismissSafely();
			loadingDialog = null;
		}
	}
	private void initTitleBar() {
		leftButton = (Button) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		
		titleText=(TextView)findViewById(R.id.centerTitle);
		
		titleBar=findViewById(R.id.top_title);
		titleBar.setBackgroundResource(R.drawable.dialog_top_bg);
	}

	private void initViews() {
		tipText=(TextView)findViewById(R.id.bind_or_release_tip);

		userNameText=(TextView)findViewById(R.id.user_name);
		
		// The user name and the greeting are shown in two font colours built into the HTML markup.
		if (!StringTool.isEmptyString(accountInfo.userName)) {		
			String text="<font color=#7b76ad>" + accountInfo.userName + "</font>"
					+ "<font color=#222222>" + getString(R.string.phone_hello)
					+ "</font>";
			userNameText.setText(Html.fromHtml(text));
		}
		
		authorityText=(TextView)findViewById(R.id.authority_belong);
		authorityText.setText(Html.fromHtml(getString(R.string.phone_bind_attention)));
		
		
		clearPhoneButton = (ImageView) findViewById(R.id.register_phone_account_delBtn);
		clearPhoneButton.setOnClickListener(this);
		codeEdit = (EditText) findViewById(R.id.code_et);
		phoneEdit = (EditText) findViewById(R.id.phone_num_et);
		// An already bound phone is pre-filled and its hint removed, so a release can be submitted
		// without retyping the number.
		if (accountInfo != null && !StringTool.isEmptyString(accountInfo.bindPhone)) {
			phoneEdit.setHint("");
			phoneEdit.setText(accountInfo.bindPhone.toCharArray(), 0,
					accountInfo.bindPhone.length());
		}
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button appears only when there is text and it is currently INVISIBLE,
				// and hides again when the box is emptied.
				if (s.length() > 0
						&& clearPhoneButton.getVisibility() == View.INVISIBLE) {
					clearPhoneButton.setVisibility(View.VISIBLE);
				}

				if (s.length() == 0) {
					clearPhoneButton.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeButton = (TextView) findViewById(R.id.code_btn);
		codeButton.setOnClickListener(this);
		submitButton = (TextView) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Checks, in order, for an empty phone, a phone InputValidator rejects and a missing network,
	 * each stopping with its own message before task 27 is sent with no extra parameters.
	 */
	private void requestCode() {
		String phone = phoneEdit.getEditableText().toString();
		if (phone==null || phone.trim().length() == 0) {
			ToastHelper.getInstance().showToastById(this,R.string.register_input_phonenumber, 1000);
			return;
		}
		if (!InputValidator.isValidPhone(phone)) {
			ToastHelper.getInstance().showToastById(this,R.string.register_input_right_phonenumber, 1000);
			return;
		}
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		if (task != null) {
			task.cancelTask();
			task = null;
		}
		
		// 27：发送绑定验证码
		task = new HttpTask(27, null, this, true);
		task.execute(new String[] {URLFactory.getBindCodeUrl(phone, accountInfo.auth)});

	}

	/**
	 * Reuses an existing dialog, so resId only sets the text of a newly created one.
	 */
	private void showRequestLoading(int resId) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this,R.style.MyDialog,getString(resId));
		}

		loadingDialog.showSafely();
	}

	/**
	 * Created with the activity on the main thread, so messages posted by the countdown thread are
	 * handled on the UI thread. Only what 1 is used: obj is the button text, arg1 -1 disables the
	 * button and arg1 1 enables it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int value = msg.what;
			if (value == 1) {
				codeButton.setText((String) msg.obj);
				
				if (msg.arg1 == -1) {
					codeButton.setClickable(false);
				} else if (msg.arg1 == 1) {
					codeButton.setClickable(true);
				}
			}

		}

	};

	private void startCountdown() {
		countdownStopped = false;
		Thread thread = new Thread(new Runnable() {
			// Counts from 60: each tick posts the count plus the tip with the button disabled,
			// then decrements, so 60 down to 1 appear one second apart. When the count reaches 0
			// or the stop flag is set, one message restores the get-code text and enables the
			// button, and count -1 ends the loop.
			private int count = 60;

			@Override
			public void run() {
				try {
					while (count >= 0) {
						Message msg = new Message();
						msg.what = 1;
						if (count > 0 && !countdownStopped) {
							msg.arg1 = -1;
							msg.obj = count
									+ getString(R.string.register_codeTip);
							count--;
						} else {
							msg.arg1 = 1;
							msg.obj = getString(R.string.register_get_code);
							count = -1;
						}
						handler.sendMessage(msg);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Logger.error("BindPhoneActivity", e);
				}
			}
		});
		thread.start();
	}

	private void stopCountdown() {
		countdownStopped = true;
	}

	/**
	 * Validates phone and code as requestCode does, then returns quietly when the account lacks
	 * auth or uid, since both are sent with the request.
	 */
	private void submitCode() {
		String phone = phoneEdit.getEditableText().toString();
		String code = codeEdit.getEditableText().toString();
		if (phone==null || phone.trim().length() == 0) {
			ToastHelper.getInstance().showToastById(this,R.string.register_input_phonenumber, 1000);
			return;
		}
		if (!InputValidator.isValidPhone(phone)) {
			ToastHelper.getInstance().showToastById(this,R.string.register_input_right_phonenumber, 1000);
			return;
		}
		if (code==null || code.trim().length() == 0) {
			ToastHelper.getInstance().showToastById(this,R.string.register_code_null, 1000);
			return;
		}
		if (!InputValidator.isValidCode(code)) {
			ToastHelper.getInstance().showToastById(this,R.string.register_code_error, 1000);
			return;
		}

		if (StringTool.isEmptyString(accountInfo.auth) || StringTool.isEmptyString(accountInfo.uid)) {
			return;
		}
		requestBindOrRelease(phone, code);
	}

	@Override
	public void onFailure(int taskId) {
		dismissLoading();
		task = null;
		ToastHelper.getInstance().showToastById(this,R.string.net_requesting_error, 1000);
	}

	/**
	 * For tasks 10 and 11, a success message finishes with RESULT_OK, and the server's data text
	 * is toasted whether or not it succeeded. Task 27 starts the countdown without checking the
	 * response message.
	 */
	@Override
	public void onSuccess2(int taskId, ResponseData data) {
		dismissLoading();
		if (taskId == 10) {	
			if (data.message.equals(DataBusiness.SUCCESS_CODE)) {
				finishWithOk();
			}
			ToastHelper.getInstance().showToast(this,(String)data.data,1000);
		}
		if (taskId == 11) {	
			if (data.message.equals(DataBusiness.SUCCESS_CODE)) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			ToastHelper.getInstance().showToast(this,(String)data.data,1000);
		}
		if (taskId == 27) {	
			startCountdown();
				ToastHelper.getInstance().showToastById(this,R.string.wait_for_msg, 1000);
		}
		task = null;
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finishCancelled();
			break;
		case R.id.register_phone_account_delBtn:
			phoneEdit.setText("");
			break;
		case R.id.code_btn:
			requestCode();
			break;
		case R.id.submit:
			// The countdown is stopped before validation, so the code button returns to its
			// get-code state even when submitCode rejects the input.
			stopCountdown();
			submitCode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout and views are set up before super.onCreate. type is read after initViews, and
		// a type other than "bind" or "release" keeps the layout's own labels.
		this.setContentView(R.layout.bind_phone_layout);

		parentView = findViewById(R.id.bind_phone_layout_parent);

		accountInfo = UserDao.getActiveUser();
		initTitleBar();
		initViews();
		type=getIntent().getStringExtra("type");
		if(type.equals("bind"))
		{
			titleText.setText(R.string.account_bind_phone);
			submitButton.setText(R.string.account_bind_phone_now);
			tipText.setText(R.string.phone_bind_tip);
		}
		else if(type.equals("release"))
		{
			titleText.setText(R.string.account_release_bind);
			submitButton.setText(R.string.account_release_bind);
			tipText.setText(R.string.phone_bind_tip2);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a request is loading, back only dismisses the dialog and cancels the request,
			// keeping the screen open; a second back then finishes with RESULT_CANCELED.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismissSafely();
				loadingDialog = null;
				if (task != null) {
					task.cancelTask();
					task = null;
				}
			} else {
				finishCancelled();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

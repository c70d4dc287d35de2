/*
 * Lets the user enter an activation code and submit it for the active account, or with no account
 * when nobody is logged in. submitLicense checks the input and the network, shows a loading dialog
 * and starts an HttpTask with method id 32770. Its outcome comes back to onSuccess2 or onFailure,
 * both of which drop the task reference. A success code leads to BottomTabActivity, either
 * directly or after a dialog about binding a phone when the account has no bound phone. While the
 * loading dialog shows, the back key cancels the request instead of leaving.
 */
package cn.telleto.android.digitize.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.UserDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LicenseActivity extends BaseActivity implements HttpTaskListener
{
	
	/**
	 * Shared by the title back button, the unlock button, the account row and both buttons of the
	 * bind-phone dialog, and dispatches on the view id.
	 */
	private LicenseClickListener clickListener;
	
	private Button backButton; // 返回按钮
	private TextView titleView; // 标题
	private TextView accountNameView; // 用户名
	private TextView introView; // 介绍
	private View accountDetailView;
	private EditText licenseInput; // 激活码输入框
	private Button unlockButton; // 授权按钮
	/**
	 * Non-null only while a loading dialog exists; dismissLoadingDialog resets it so the next
	 * showLoading builds a fresh one.
	 */
	private LoadingDialog loadingDialog6;
	private Dialog bindPhoneDialog = null;
	
	// 带解锁的账户
	private AccountInfo account;
	// 解锁的任务
	private HttpTask unlockTask = null;
	
	private void showBindPhoneDialog ()
	{
		bindPhoneDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_bindphone, null);
		bindPhoneDialog.setContentView(view);
		bindPhoneDialog.setCancelable(false);
		bindPhoneDialog.show();
		
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		
		sureBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
	}
	
	/**
	 * The flag becomes the bindPhone extra, true from the dialog's confirm button and false
	 * otherwise; CLEAR_TOP removes activities above an existing BottomTabActivity in the task, and
	 * this screen finishes as well.
	 */
	private void goToMainAndFinish(boolean shouldBindPhone)
	{
		Intent intent = new Intent();
		intent.setClass(this, BottomTabActivity.class);
		intent.putExtra("forHome", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bindPhone", shouldBindPhone);
		this.startActivity(intent);
		finish();
	}
	
	private void initViews()
	{
		findViewById(R.id.setting_content_zone).setBackgroundColor(
				getResources().getColor(R.color.default_background));
		backButton = (Button) findViewById(R.id.left_btn);
		titleView = (TextView) findViewById(R.id.centerTitle);
		titleView.setText(R.string.product_license_unlock);
		
		accountNameView = (TextView) findViewById(R.id.account_name);
		accountDetailView = findViewById(R.id.account_detail);
		
		licenseInput = (EditText) findViewById(R.id.license);
		
		unlockButton = (Button) findViewById(R.id.license_unlock);
		clickListener = new LicenseClickListener();
		
		// 默认账号
		if (account != null)
		{
			// The account row is shown only when an active user exists; with none, the code is
			// later submitted without an auth value.
			accountNameView.setText(account.userName);
			accountDetailView.setOnClickListener(null);
			accountDetailView.setVisibility(View.VISIBLE);
		}
		else
		{
			accountDetailView.setVisibility(View.GONE);
		}
		
		introView = (TextView) findViewById(R.id.license_intro);
		introView.setText(SettingsStore.getInstance().getAuthorityRole3());
		
		// 绑定事件
		backButton.setOnClickListener(clickListener);
		accountDetailView.setOnClickListener(clickListener);
		unlockButton.setOnClickListener(clickListener);
	}
	
	private void submitLicense()
	{
		
		String licenseNumber = licenseInput.getText().toString();
		if (TextUtils.isEmpty(licenseNumber))
		{
			ToastHelper.getInstance().showToastById(this, R.string.trade_license_tip, 1000);
			return;
		}
		
		if (!NetworkUtil.isNetworkAvailable())
		{
			ToastHelper.getInstance().showNetworkSettingDialog(this);
			return;
		}
		
		// 显示loading
		showLoading(R.string.wait);
		// auth is null when nobody is logged in; the task receives it together with the code in
		// that order, and the same id 32770 is what both callbacks switch on.
		String auth = account != null ? account.auth : null;
		// 执行授权
		unlockTask = new HttpTask(32770,
				new Object[] { auth, licenseNumber }, this);
		// Runs asynchronously; the reference is kept so the back key can cancel it while loading
		// is shown.
		unlockTask.execute("");
		
	}
	
	private void showKeyboardDelayed()
	{
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// The keyboard request waits 500 ms on a Timer so it runs after onCreate has finished
		// setting up the input field.
		timer.schedule(new TimerTask()
		{
			
			@Override
			public void run()
			{
				InputMethodManager m = (InputMethodManager) licenseInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(licenseInput, 0);
			}
		}, 500);
	}
	
	/**
	 * Used after returning from another screen with request code 1, when the active user may have
	 * changed.
	 */
	private void refreshAccountInfo()
	{
		if (account != null)
		{
			accountNameView.setText(account.userName);
			accountDetailView.setOnClickListener(clickListener);
			accountDetailView.setVisibility(View.VISIBLE);
		}
		else
		{
			accountDetailView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void dismissLoadingDialog()
	{
		// Does nothing when no dialog is showing, so both callbacks and the back key can call it
		// without checking first.
		if (loadingDialog6 != null && loadingDialog6.isShowing())
		{
			loadingDialog6.dismissSafely();
			loadingDialog6 = null;
		}
	}
	
	/**
	 * 显示loading dialog
	 */
	@Override
	public void showLoading(int resId)
	{
		// An existing dialog is reused with its original text; for example, a second call with a
		// different resId before dismissal still shows the first message.
		if (loadingDialog6 == null)
		{
			loadingDialog6 = new LoadingDialog(this, R.style.MyDialog,
					getString(resId));
		}
		loadingDialog6.showSafely();
	}
	
	class LicenseClickListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.left_btn :
					finish();
					break;
				case R.id.sureBtn :// dialog确定
					if (null != bindPhoneDialog)
					{
						bindPhoneDialog.dismiss();
					}
					goToMainAndFinish(true);
					break;
				case R.id.cancelBtn :// dialog取消
					
					if (null != bindPhoneDialog)
					{
						bindPhoneDialog.dismiss();
					}
					goToMainAndFinish(false);
					break;
				case R.id.license_unlock : // 激活
					submitLicense();
					break;
			}
			
		}
		
	}
	
	@Override
	public void onFailure(int methodId)
	{
		// Clearing the reference first means a later back press will not try to cancel a finished
		// task.
		unlockTask = null;
		dismissLoadingDialog();
		switch (methodId)
		{
			case 32770 : // 激活授权
				// 失败
				// 执行失败；
				ToastHelper.getInstance().showToastById(getApplicationContext(),
						R.string.trade_license_active_fail1, 1000);
				break;
		}
	}
	
	@Override
	public void onSuccess2(int methodId, ResponseData response)
	{
		unlockTask = null;
		switch (methodId)
		{
			case 32770 : // 激活授权
			{
				dismissLoadingDialog(); // 成功取消等待
				// 同时也会对外提示处理结果
				ToastHelper.getInstance().showToast(getApplicationContext(),
						(String) response.data, 1000);
				// The server's text in response.data is toasted whatever the outcome; only a
				// message equal to the success code moves on, otherwise the screen stays open for
				// another attempt.
				if (DataBusiness.SUCCESS_CODE.equals(response.message))
				{
					if (account == null)
					{
						// 未登录，直接跳转到
						this.goToMainAndFinish(false);
					}
					else
					{
						// An account with a bound phone goes straight to the main screen;
						// otherwise the dialog's buttons decide the bindPhone extra.
						if (!StringTool.isEmptyString(account.bindPhone))
							
						{
							this.goToMainAndFinish(false);
						}
						// 判断账号是否绑定了手机号
						else
						{
							// 如果需要绑定手机号，返回Dialog调整
							showBindPhoneDialog();
							
						}
					}
					
				}
				
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only an OK result for request code 1 reloads the user, before the default handling runs.
		if (resultCode == RESULT_OK && requestCode == 1)
		{
			account = UserDao.getActiveUser();
			refreshAccountInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		
		account = UserDao.getActiveUser();
		
		initViews();
		// 显示键盘
		showKeyboardDelayed();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first dismisses the loading dialog and cancels a running task, leaving the
			// screen open; a second press then finishes it.
			if (loadingDialog6 != null && loadingDialog6.isShowing())
			{
				dismissLoadingDialog();
				if (unlockTask != null)
				{
					unlockTask.cancelTask();
					unlockTask = null;
				}
			}
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
}

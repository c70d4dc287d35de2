/*
 * Shows a web page for a free product activation and can confirm the activation for the logged-in
 * account. onCreate reads "url" and "orderid" from the intent's "bundle" extra and loads their
 * combination in a DictWebView. fetchActivationStatus(1) starts an HttpTask with code 20. An "OK"
 * reply passes its SoundReply to handleActivation, which binds the order to the active account
 * with a direct network request and marks the account as bought. It then opens
 * AccountManagerActivity and finishes with RESULT_OK. The class replaces BaseActivity's
 * loading-dialog methods with its own loadingDialog4.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.account.AccountInfo;
import app.account.SoundReply;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import app.dictionary.parser.ParserTool;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.LoadingDialog;
import cn.telleto.android.webview.DictWebView;

import com.welderex.network.api.WelderexNetworkApi;

public class FreeActiveActivity extends BaseActivity implements HttpTaskListener {

	private static final String TAG2 = FreeActiveActivity.class.getSimpleName();
	private static int defaultCode = 16;
	private LoadingDialog loadingDialog4;
	private HttpTask netTask;
	/**
	 * Wraps the layout's WebView, which ButterKnife binds in onCreate before initWebView runs.
	 */
	private DictWebView webView;

	@BindView(R.id.centerTitle)
	TextView mTilteView;

	@BindView(R.id.webview_free_active)
	WebView mWebView;

	private String url = null;
	private String orderId = null;

	private void initWebView() {
		noop();
		webView = new DictWebView(this);
		webView.initWebView(mWebView);
		// The page URL is the intent's url with the order id added by URLFactory.appendOrderId.
		webView.loadUrl(URLFactory.appendOrderId(url, orderId));

		Logger.info(TAG2, "weburl=" + URLFactory.appendOrderId(url, orderId));
	}

	@Override
	public void dismissLoadingDialog() {
		if (loadingDialog4 != null && loadingDialog4.isShowing()) {
			loadingDialog4.dismissSafely();
		}
		// The field is nulled in every case, so the next showLoadingMessage builds a new dialog.
		loadingDialog4 = null;
	}

	// 辅助方法，用于检查是否已经存在等待对话框
	@Override
	public boolean isLoadingDialogShowing() {
		return loadingDialog4 != null && loadingDialog4.isShowing();
	}

	@Override
	public void showLoading(int resid) {
		showLoadingMessage(this.getString(resid));
	}

	// 根据message参数值，创建并显示等待对话框
	@Override
	public void showLoadingMessage(String message) {
		// Dismissing first keeps at most one loading dialog. Because that also nulls the field,
		// the null check below always creates a fresh dialog.
		dismissLoadingDialog();
		if (loadingDialog4 == null) {
			loadingDialog4 = new LoadingDialog(this,
					R.style.MyDialog, message);
			// Not cancelable by the system; the back key is handled in onKeyDown instead.
			loadingDialog4.setCancelable(false);
		}
		loadingDialog4.showSafely();
	}

	@Override
	public void onFailure(int TaskCode) {
		dismissLoadingDialog();
		// Only task 20 shows an error toast.
		switch (TaskCode) {

			case 20:
				ToastHelper.getInstance().showToastById(this,
						R.string.net_requesting_error, 1000);
				break;
		}
	}

	/**
	 * Status 1 starts the request; any other status only closes the loading dialog.
	 */
	public void fetchActivationStatus(int status) {
		// start request
		if (status == 1) {
			// Returns silently when offline, with no message.
			if (!NetworkUtil.isNetworkAvailable()) {

				return;
			}

			// Any earlier request is cancelled first, so only one task 20 runs at a time.
			if (netTask != null) {
				netTask.cancelTask();
				netTask = null;
			}
			netTask = new HttpTask(20, this);

			String url = URLFactory.getDefaultBuyRoleUrl();
			netTask.execute(new String[]{url});
		} else {
			if (status == 0) {

				dismissLoadingDialog();
			} else {

				dismissLoadingDialog();
			}
		}
	}

	@Override
	public void onSuccess2(int TaskCode, ResponseData resData) {
		dismissLoadingDialog();
		switch (TaskCode) {
			case 20:
				// The message is compared to "OK" case-insensitively, and a null reply is ignored.
				if ("OK".equalsIgnoreCase(resData.message)) {
					SoundReply reply = (SoundReply) resData.data;
					if (reply != null) {

						handleActivation(reply);
					}
				} else {
					ToastHelper.getInstance().showToastById(this,
							R.string.net_requesting_error, 1000);
				}
				break;
		}
	}

	private void handleActivation(SoundReply reply) {
		AccountInfo account = UserDao.getActiveUser();
		// The reply's code and message fields supply the code and the openId used for binding.
		String code = reply.code;
		String openId = reply.message;
		if (account != null) {
			if (StringTool.isEmptyString(code)
					|| StringTool.isEmptyString(openId)) {
				return;
			}
			// The binding URL includes the active account's auth value.
			String url = URLFactory.getBindOrderUserUrl(code, openId,
					account.auth);
			// Unlike the HttpTask request, this call runs inline and returns the response body as
			// a string; an empty body stops the flow.
			String response = WelderexNetworkApi.Companion.requestNetData(
					DigitizeApplication.getInstance(), url, true, false);
			if (StringTool.isEmptyString(response)) {

				return;

			}
			String status = ParserTool.parseFieldString(response, "status");
			// status is null when the response is not JSON, so equalsIgnoreCase would throw here.
			if (status.equalsIgnoreCase("succ")) {
				// The account is marked as bought before saving; if the save fails, nothing
				// further happens and the activity stays open.
				account.isBuy = 1;
				if (UserDao.saveAccount(account)) {
					// loggedIn is inherited from BaseActivity. After a successful save, memo and
					// familiar-word data are merged under the account's uid.
					loggedIn = true;
					MemoDao.mergeAuthData(account.uid);
					MemoDao.mergeFamiliarAuth(account.uid);
					SettingsStore.getInstance().setGooglePlayNotifyData("");

					Intent intent = new Intent(
							this,
							AccountManagerActivity.class);
					startActivity(intent);

					this.setResult(RESULT_OK);
					this.finish();
				}
			}
		} else {

			// With no active account, binding is skipped, but the account manager is still opened
			// and RESULT_OK returned.
			loggedIn = true;
			Intent intent = new Intent(this,
					AccountManagerActivity.class);
			startActivity(intent);
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	/**
	 * 显示缺省loading框
	 */
	public void showDefaultLoading() {
		// Passes a null message to the loading dialog.
		showLoadingMessage(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_active);

		ButterKnife.bind(this);
		mTilteView.setText(R.string.product_free_active);

		// The intent must carry a Bundle under "bundle"; without one, reading url and orderid
		// would fail here.
		Bundle extras = getIntent().getBundleExtra("bundle");
		url = extras.getString("url");
		orderId = extras.getString("orderid");
		initWebView();
	}

	/**
	 * ButterKnife routes the left button's click here.
	 */
	@OnClick({R.id.left_btn})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while loading only closes the dialog; otherwise the default back handling runs.
			if (isLoadingDialogShowing()) {
				dismissLoadingDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void noop() {

	}

}

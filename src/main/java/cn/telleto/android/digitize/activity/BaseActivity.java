/*
 * Base activity that the app's screens extend: on each resume it rebuilds the user's account state
 * from the stored user and order id, then hands that state to the sound player and registers the
 * screen in the activity stack. The player and sync manager are created in onCreate, configured in
 * onResume, and reset or dropped in onPause and onDestroy, so subclasses must call through to
 * super. Sync callbacks drive one shared loading dialog. runAfterLogin either starts a sync or
 * opens login with request 27, and a successful result re-reads the user state. It also hosts the
 * share dialog, the permission-denied dialog and the intents that open the word detail screen.
 */
package cn.telleto.android.digitize.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountInfo;
import c.a.a.a.client.ActivityStack;
import app.dao.CertDao;
import app.dao.UserDao;
import app.sound.SoundPlayer;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.SyncManager;
import cn.telleto.android.digitize.memo.SyncState;
import cn.telleto.android.digitize.setting.WeChatShare;
import cn.telleto.android.digitize.tools.AppModeUtils;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.NetworkUtils;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.view.LoadingDialog;

import com.welderex.log.api.WelderexLogApi;

/**
 * 所有界面的父类，封装了基础UI逻辑，例如：对话框、Toast提示等
 */
public abstract class BaseActivity extends AppCompatActivity
		implements SoundPlayer.PlayCallback, SyncManager.SyncListener {

	public static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Account read by refreshUserState; it is null when nothing is stored or when the stored user
	 * was forced to log in again.
	 */
	public AccountInfo user;
	/**
	 * refreshUserState sets this to "0" when no user remains; runAfterLogin treats "0" or an empty
	 * value as not logged in.
	 */
	public String userId = null;
	protected String userName = null;
	protected String userAvatar = null;
	protected boolean isVip = false;
	/**
	 * True when the user has bought (isBuy == 1) or a non-empty order id is stored; onResume
	 * passes it to the player's cache setting.
	 */
	public boolean loggedIn = false;
	public boolean hasUser = false;
	/**
	 * Reset to false in onCreate; openTool uses it to choose which of two dialogs to show.
	 */
	protected boolean useAltMode = false; // 是否使用独立方案

	private Dialog shareDialog = null;
	/**
	 * At most one loading dialog is kept; showLoadingMessage dismisses and clears a showing one
	 * before building a new one.
	 */
	private LoadingDialog loadingDialog;

	protected SoundPlayer imageLoader;
	protected SyncManager dataLoader;

	/**
	 * Built once and reused; each getPermissionDialog call replaces its button, its message and,
	 * if given, its dismiss listener.
	 */
	private AlertDialog permissionDialog;

	/**
	 * Set in onStart so that onStop can log how many milliseconds the screen stayed visible.
	 */
	private long startTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useAltMode = false;
		Logger.info("TAG", "有效期内查词次数:" + SettingsStore.getInstance().getValidateSearchWordTime());
		Logger.info("TAG", "有效期外查词次数:" + SettingsStore.getInstance().getInvalidateSearchWordTime());
		// Both helpers must exist before onResume runs, because onResume sets the player's
		// callback and cache flag without a null check.
		imageLoader = new SoundPlayer(this);
		dataLoader = new SyncManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same local class name key that onResume passed to pushActivity.
		ActivityStack.getInstance().finishActivityByKey(getLocalClassName());
		dismissLoadingDialog();
		imageLoader = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (imageLoader != null) {
			imageLoader.reset();
		}
	}

	/**
	 * 回调处理方法
	 *
	 * @param requestCode  请求权限的唯一标识码
	 * @param permissions  要申请的一组权限
	 * @param grantResults 权限申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial means the results are empty or the first result is not granted; only the first
		// permission is inspected. Request codes 1101, 1102 and 1103 also get an explanatory
		// toast.
		if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 1103 || requestCode == 1102 || requestCode == 1101) {
				ToastHelper.getInstance().showToastById(this, R.string.permission_ask_message,
						Toast.LENGTH_SHORT);
			}
			if (permissions != null && permissions.length > 0) {
				// When the system will not show a rationale for the first permission, as after the
				// user chose not to be asked again, the dialog leading to the settings page is
				// shown instead; its dismiss listener does nothing.
				boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
						permissions[0]);
				if (!shouldShowRequestPermissionRationale) {
					getPermissionDialog(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					}).show();
				}
			}
		}
	}

	/**
	 * 创建权限对话框
	 */
	public AlertDialog getPermissionDialog(final DialogInterface.OnDismissListener onDismissListener) {
		if (permissionDialog == null) {
			permissionDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_ask_title).create();
		}
		// The button opens this app's details page in system settings through a package: URI, so
		// the user can grant the permission there by hand.
		permissionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.permission_ask_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
				});
		permissionDialog.setMessage(getString(R.string.permission_ask_message));
		// A null listener keeps whatever listener an earlier call installed.
		if (onDismissListener != null) {
			permissionDialog.setOnDismissListener(onDismissListener);
		}
		return permissionDialog;
	}

	public SoundPlayer getImageLoader() {
		return imageLoader;
	}

	@Override
	public void onSoundUnavailable() {
		// Called by the sound player through PlayCallback; it passes index 2 on to openTool.
		openTool(2);
	}

	public void hideInputMethod(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(
				android.content.Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden only while the input method is active, using the given
		// view's window token.
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onSyncStarted() {
		// The loading text's string resource comes from the sync manager itself.
		showLoading(dataLoader.getSyncingResId());
	}

	@Override
	public void onSyncFailed(String errorMessage) {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToast(getApplicationContext(), errorMessage, 1000);
		// The base onLoadError does nothing; subclasses override it to react after the toast.
		onLoadError();
	}

	@Override
	public void onSyncSuccess(String successMessage) {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToast(getApplicationContext(), successMessage, 1000);
	}

	public void onLoadError() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// State is refreshed first so that the player's cache flag reflects the current loggedIn
		// value.
		refreshUserState();
		imageLoader.setUseCache(loggedIn);
		imageLoader.setCallback(this);
		ActivityStack.getInstance().pushActivity(getLocalClassName(), this);
	}

	public void refreshUserState() {
		user = UserDao.getActiveUser();
		// A stored user whose loggedIn flag is set has its auth invalidated and all certificates
		// cleared. The user is then treated as absent and the relogin dialog is shown.
		if (user != null && user.loggedIn) {
			UserDao.invalidateAuth();
			CertDao.clearAll();
			user = null;
			showReloginDialog();
		}
		// These are the defaults when no user remains. userAvatar is overwritten only when a user
		// exists, so it can keep an earlier value.
		userId = "0";
		userName = "";
		if (user != null) {
			userId = user.uid;
			userName = user.auth;
			userAvatar = user.bindPhone;
		}

		String orderId = UserDao.getOrderId();
		hasUser = user != null;
		// Example: a user with isBuy 0 and no stored order id gives loggedIn false. Any non-empty
		// order id gives true, even with no user.
		loggedIn = (user != null && user.isBuy == 1) || !TextUtils.isEmpty(orderId);
		updateVipFlag();
	}

	public void runAfterLogin(SyncManager.SyncType syncType) {
		// With no real user id, the login screen opens for result 27, and onActivityResult
		// refreshes state on RESULT_OK. Otherwise the sync type and this listener are set before
		// startSync, so the started, success and failed callbacks reach this class.
		if (StringTool.isEmptyString(userId) || "0".equals(userId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("tipBindPhone", false);
			intent.putExtra("loginRequestFrom", 4);
			startActivityForResult(intent, 27);
		} else {
			if (dataLoader != null) {
				dataLoader.setSyncType(syncType);
				dataLoader.setListener(this);
				dataLoader.startSync(userId, userName);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		WelderexLogApi.nLog("进入:" + TAG);
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// TAG is static and set from BaseActivity, so every subclass logs the same name in these
		// enter and exit lines.
		long cost = (System.currentTimeMillis() - startTime);
		WelderexLogApi.nLog("退出:" + TAG + " 停留:" + cost);
	}

	public void updateVipFlag() {
		// isVip depends only on the validity period check, not on loggedIn or hasUser.
		if (AppModeUtils.isWithinValidPeriod()) {
			isVip = true;
		} else {
			isVip = false;
		}
	}

	public boolean isLoadingDialogShowing() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// Clearing the field after dismissal makes the next showLoadingMessage build a dialog
			// with its new message.
			loadingDialog.dismissSafely();
			loadingDialog = null;
		}
	}

	public void showLoading(int resId) {
		showLoadingMessage(getString(resId));
	}

	public void showLoadingMessage(String message) {
		dismissLoadingDialog();
		// A dialog that exists but is no longer showing is left in place by dismissLoadingDialog
		// and is shown again with its old message. Otherwise a new dialog, which cannot be
		// cancelled, carries this message.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.MyDialog, message);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.showSafely();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only successful results are handled. For 27 (login started by runAfterLogin), when the
		// result asks for phone binding, the returned intent is redirected to
		// AccountManagerActivity so that its extras carry over.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 27:
					refreshUserState();
					if (intent != null) {
						boolean needBindPhone = intent.getBooleanExtra("bindPhone", false);
						if (needBindPhone) {
							intent.setClass(this, AccountManagerActivity.class);
							startActivity(intent);
						}
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void showShareDialog() {
		// A new dialog is built on every call. One listener dispatches by view id, and each share
		// action dismisses the dialog once it has run.
		shareDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.dialog_share, null);
		View.OnClickListener shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.shareCloseBtn:
						dismissShareDialog();
						break;
					case R.id.share_by_weixin:
						shareToWeixin();
						break;
					case R.id.share_by_friends:
						shareToFriends();
						break;
					case R.id.share_by_sina:
						shareToSina();
						break;
					case R.id.share_by_qq:
						shareToQq();
						break;
					case R.id.share_by_qzone:
						shareToQzone();
						break;
					case R.id.share_by_sms:
						shareToSms();
						break;
					default:
						break;
				}
			}
		};
		view.findViewById(R.id.shareCloseBtn).setOnClickListener(shareClickListener);
		view.findViewById(R.id.share_by_weixin).setOnClickListener(shareClickListener);
		view.findViewById(R.id.share_by_friends).setOnClickListener(shareClickListener);
		View sinaView = view.findViewById(R.id.share_by_sina);
		// The Sina and SMS entries are hidden, so only the WeChat, moments, QQ and Qzone buttons
		// and the close button are shown.
		sinaView.setVisibility(View.GONE);
		sinaView.setVisibility(View.GONE);
		view.findViewById(R.id.share_by_qq).setOnClickListener(shareClickListener);
		view.findViewById(R.id.share_by_qzone).setOnClickListener(shareClickListener);
		View sendSmsView = view.findViewById(R.id.share_by_sms);
		sendSmsView.setOnClickListener(shareClickListener);
		sendSmsView.setVisibility(View.GONE);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setContentView(view);
		shareDialog.show();
	}

	public void dismissShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
			shareDialog = null;
		}
	}

	private void shareToSina() {
	}

	public String getRecommendText() {
		return getString(R.string.share_recomment_friend);
	}

	public String getSharePicture(boolean withLogo) {
		// When a logo is requested with no network, a fixed remote image address is returned.
		// Otherwise the local share picture is used; if its path is empty, the bundled asset is
		// copied into the picture directory and looked up again, and the path can still be empty
		// if the copy fails.
		if (withLogo && !NetworkUtil.isNetworkAvailable()) {
			return "https://cdn.sharepics.example/v/1409134605/i1/images/cd/hdlg_ryfylm/share_pic.png";
		}
		String picturePath = FileStorage.getTypedPath("share_picture.png", 2);
		if (StringTool.isEmptyString(picturePath)) { // 文件不存在设置一个默认的
			if (FileStorage.copyAsset(null, "share_picture.png", FileStorage.getPictureDir())) {
				picturePath = FileStorage.getTypedPath("share_picture.png", 2);
			}
		}
		return picturePath;
	}

	public String getShareUrl() {
		return "https://www.wordshare.example/d/12001/";
	}

	private void shareToSms() {
	}

	private void shareToQq() {
		String appName = getAppName();
		String recommendText = getRecommendText();
		// QQ and Qzone ask for the picture with true; both WeChat paths ask with false.
		String sharePicturePath = getSharePicture(true);
		String url = getShareUrl();
		NetworkUtils.shareToQq(this, appName, recommendText, url, sharePicturePath,
				getString(R.string.app_name));
		dismissShareDialog();
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

	private void shareToQzone() {
		String appName = getAppName();
		String recommendText = getRecommendText();
		String sharePicturePath = getSharePicture(true);
		String url = getShareUrl();
		NetworkUtils.shareToQzone(this, appName, recommendText, url, sharePicturePath);
		dismissShareDialog();
	}

	private void shareToWeixin() {
		// The second argument, false here and true in shareToFriends, is the only difference
		// between the two WeChat shares.
		WeChatShare.shareWebpage(this, false, getShareUrl(), getAppName(), getRecommendText(), getSharePicture(false));
		dismissShareDialog();
	}

	private void shareToFriends() {
		WeChatShare.shareWebpage(this, true, getShareUrl(), getAppName(), getRecommendText(), getSharePicture(false));
		dismissShareDialog();
	}

	/**
	 * 进入搜索词详情界面
	 *
	 * @param key          查询的关键字
	 */
	public void openSearch(String key, boolean updateRecent) {
		// The search title is always shown on this path.
		openSearchResult(key, true, updateRecent);
	}

	/**
	 * 进入搜索词详情界面
	 *
	 * @param key             查询的关键字
	 * @param showSearchTitle true 显示搜索结果页面标题
	 */
	public void openSearchResult(String key, boolean showSearchTitle, boolean updateRecent) {
		Intent intent = new Intent();
		// extra_mode false marks a keyword search. openWordDetail sets it to true and passes an
		// index instead of a key.
		intent.putExtra("extra_mode", false);
		intent.putExtra("extra_search_key", key);
		intent.putExtra("extra_show_search_title", showSearchTitle);
		intent.putExtra("extra_quick_search", updateRecent);
		intent.setClass(this, WordDetailActivity.class);
		startActivity(intent);
	}

	public void openWordDetail(int index, String bookTitle, boolean collect, SyncState syncState) {
		Intent intent = new Intent();
		intent.putExtra("extra_mode", true);
		intent.putExtra("extra_index", index);
		intent.putExtra("extra_title", bookTitle);
		intent.putExtra("extra_update_index", collect);
		// The sync state is attached as a filter only when its version is not negative and collect
		// is false.
		if (syncState.getVersion() >= 0 && !collect) {
			intent.putExtra("extra_filter", syncState);
		}
		intent.setClass(this, WordDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开Tool
	 */
	public void openTool(int index) {
		// useAltMode picks the quick-search dialog; otherwise the no-buy dialog is shown, and both
		// receive hasUser and the index.
		if (useAltMode) {
			AppModeUtils.showQuickSearchDialog(this, hasUser, index);
		} else {
			AppModeUtils.showNoBuyDialog(this, hasUser, index);
		}
	}

	public void loadImage(String word) {
		// loadWord returns an object whose playByKey or playInto call does the actual work.
		imageLoader.loadWord(word).playByKey();
	}

	public void loadImageInto(String word, ImageView imageView) {
		imageLoader.loadWord(word).playInto(imageView);
	}

	public void loadNamedImage(String word, String pron, String sphinx) {
		// Delegates with a null ImageView.
		loadNamedImageInto(word, pron, sphinx, null);
	}

	public void loadNamedImageInto(String word, String pron, String sphinx, ImageView imageView) {
		imageLoader.setSoundSource(word, pron, sphinx).playInto(imageView);
	}

	public void showReloginDialog() {
		// Confirming or pressing back finishes this activity, and the cancel button is hidden.
		// Back returns true, so the key is consumed and the screen always closes rather than only
		// the dialog.
		final Dialog dialog = new Dialog(BaseActivity.this, R.style.MyDialog);
		View view = View.inflate(BaseActivity.this, R.layout.dialog_text, null);
		TextView contentText = (TextView) view.findViewById(R.id.dialog_content_text);
		contentText.setText(R.string.account_relogin);
		Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setVisibility(View.GONE);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					return true;
				}
				return false;
			}
		});
		dialog.show();
		dialog.setContentView(view);
	}

}

package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.account.AccountInfo;
import app.account.SoundReply;
import app.dao.UserDao;
import app.service.DataBusiness;
import app.service.HttpTask;
import app.service.HttpTaskListener;
import app.service.ResponseData;

import c.a.a.a.model.PayChannel;
import c.a.a.a.model.PaymentConfig;
import c.a.a.a.model.ResponseInfo;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.imagecache.AsyncImageView;
import cn.telleto.android.digitize.imagecache.ImageCache;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.NetworkUtil;
import cn.telleto.android.digitize.tools.ResourceUtils;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.ToastHelper;
import cn.telleto.android.digitize.tools.TradeLoader;
import cn.telleto.android.digitize.tools.URLFactory;
import cn.telleto.android.digitize.view.FlowLayout;
import cn.telleto.android.pay.PayManager;

import com.welderex.pay.listener.OnNotifyCallback;
import com.welderex.pay.listener.OnWelderexPayListener;
import com.welderex.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase screen: banners, prices, a chooser of the pay channels this device can use, buy, licence
 * code, restore, and the service phone and time. A purchase counts only once the server's buy-role
 * reply confirms it; then the result is RESULT_OK.
 */
public class ProductTradeActivity extends BaseActivity implements HttpTaskListener, OnWelderexPayListener {
	private static final String TAG = ProductTradeActivity.class.getSimpleName();
	private static final int REQUEST_LICENSE = 1;
	/** Server query of what the active account or this device has bought. */
	private static final int TASK_BUY_ROLE = 20;
	/** DataBusiness.loadTradeLicense: the price list, or 1 when the account has bought, 2 when the check failed. */
	private static final int TASK_TRADE = 2;

	View tradeLayout;
	View tradeViewpagerLayout;
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	View mAccountView;
	FlowLayout tradeChooseView;
	TextView tradeTitleText;
	TextView mAccountNameText;
	TextView tradeSmText;
	TextView phoneText;
	TextView timeText;
	Button mBuyBtn;
	TextView mLicenseBtn;
	TextView mRestoreBtn;
	TextView centerTitle;
	Button righButton;
	LinearLayout priceLinearLayout;

	private Unbinder unbinder;
	private PaymentConfig tradeConfig;
	private List<PayChannel> payChannels = new ArrayList<PayChannel>();
	private PayChannel selectedChannel;
	private PayManager payManager;
	private HttpTask buyRoleTask;
	private HttpTask tradeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_trade);
		unbinder = ButterKnife.bind(this);
		centerTitle.setText(R.string.trade_screen_title);
		righButton.setText(R.string.trade_help_button);
		righButton.setVisibility(View.VISIBLE);
		showAccount();
		SettingsStore store = SettingsStore.getInstance();
		phoneText.setText(store.getServicePhone());
		timeText.setText(store.getServiceTime());

		// The saved or bundled list shows until the server's reply comes.
		showTrade(TradeLoader.load());
		tradeTask = new HttpTask(TASK_TRADE, this);
		tradeTask.execute();
	}

	private void showTrade(PaymentConfig config) {
		tradeConfig = config;
		if (tradeConfig == null) {
			tradeViewpagerLayout.setVisibility(View.GONE);
			ToastHelper.getInstance().showToastById(this, R.string.trade_load_failed, 1000);
			return;
		}
		tradeTitleText.setText(tradeConfig.getChannelId());
		tradeSmText.setText(tradeConfig.getType());
		showBanners(tradeConfig.getWhiteList());
		showPrices(tradeConfig.getServers());
		showPayChannels(tradeConfig.filterPayChannels(this));
	}

	private void showAccount() {
		AccountInfo account = UserDao.getActiveUser();
		if (account == null) {
			mAccountView.setVisibility(View.GONE);
			return;
		}
		mAccountView.setVisibility(View.VISIBLE);
		mAccountNameText.setText(StringTool.isEmptyString(account.bindPhone) ? account.userName : account.bindPhone);
	}

	private void showBanners(final List<String> banners) {
		if (banners == null || banners.isEmpty()) {
			tradeViewpagerLayout.setVisibility(View.GONE);
			return;
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return banners.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				AsyncImageView image = new AsyncImageView(ProductTradeActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.activity = ProductTradeActivity.this;
				image.url = banners.get(position);
				Bitmap bitmap = ImageCache.getInstance().getBitmap(image);
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mIndicator.setViewPager(mPager);
	}

	/**
	 * One row per price note: its text, its price, and the note under them.
	 */
	private void showPrices(List<ResponseInfo> prices) {
		priceLinearLayout.removeAllViews();
		if (prices == null) {
			return;
		}
		for (ResponseInfo price : prices) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(0, 8, 0, 8);
			TextView textView = new TextView(this);
			textView.setText(price.getToken());
			row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView priceView = new TextView(this);
			priceView.setText(price.getMessage());
			priceView.setTextColor(Color.parseColor("#ff6600"));
			row.addView(priceView);
			priceLinearLayout.addView(row);
			if (!StringTool.isEmptyString(price.getUrl())) {
				TextView noteView = new TextView(this);
				noteView.setText(price.getUrl());
				noteView.setTextColor(Color.parseColor("#909293"));
				priceLinearLayout.addView(noteView);
			}
		}
	}

	/**
	 * One button per usable channel, named by its trade_&lt;name&gt; string and marked by its
	 * trade_&lt;name&gt; drawable; the first one starts selected.
	 */
	private void showPayChannels(List<PayChannel> channels) {
		tradeChooseView.removeAllViews();
		payChannels.clear();
		if (channels != null) {
			payChannels.addAll(channels);
		}
		for (final PayChannel channel : payChannels) {
			TextView button = new TextView(this);
			int nameId = getResources().getIdentifier("trade_" + channel.getName(), "string", getPackageName());
			button.setText(nameId != 0 ? getString(nameId) : channel.getName());
			button.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getResourceId(this, "trade_" + channel.getName()), 0, 0, 0);
			button.setCompoundDrawablePadding(8);
			button.setGravity(Gravity.CENTER_VERTICAL);
			button.setPadding(16, 16, 16, 16);
			button.setTag(channel);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChannel(channel);
				}
			});
			tradeChooseView.addView(button);
		}
		selectChannel(payChannels.isEmpty() ? null : payChannels.get(0));
	}

	private void selectChannel(PayChannel channel) {
		selectedChannel = channel;
		for (int i = 0; i < tradeChooseView.getChildCount(); i++) {
			View button = tradeChooseView.getChildAt(i);
			boolean selected = button.getTag() == channel;
			button.setSelected(selected);
			button.setBackgroundColor(Color.parseColor(selected ? "#cceef6" : "#ffffff"));
		}
		mBuyBtn.setEnabled(channel != null);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent help = new Intent(this, HelpOrAboutActivity.class);
			help.putExtra("extra_help_type", "txt/tradehelp.txt");
			startActivity(help);
			break;
		case R.id.bug_unlock:
			startPay();
			break;
		case R.id.license_unlock:
			startActivityForResult(new Intent(this, LicenseActivity.class), REQUEST_LICENSE);
			break;
		case R.id.trade_restore_order:
			queryPurchase();
			break;
		}
	}

	private void startPay() {
		if (selectedChannel == null) {
			return;
		}
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
			return;
		}
		if (payManager == null) {
			payManager = new PayManager();
		}
		payManager.setPayListener(this);
		payManager.setPayInfo(selectedChannel).startPay(this);
	}

	/**
	 * Asks the server what has been bought; its reply alone decides whether the purchase holds.
	 */
	private void queryPurchase() {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
			return;
		}
		if (buyRoleTask != null) {
			buyRoleTask.cancelTask();
		}
		showLoading(R.string.net_requesting);
		buyRoleTask = new HttpTask(TASK_BUY_ROLE, this);
		buyRoleTask.execute(URLFactory.getDefaultBuyRoleUrl());
	}

	private void onPurchaseConfirmed() {
		setResult(RESULT_OK);
		// The dialog closes this screen from each of its buttons.
		ToastHelper.getInstance().showAttentionWeixinDialog(this);
	}

	@Override
	public void onSuccess2(int taskType, ResponseData result) {
		if (taskType == TASK_TRADE) {
			tradeTask = null;
			if (result.data instanceof PaymentConfig) {
				showTrade((PaymentConfig) result.data);
			} else if (Integer.valueOf(1).equals(result.data)) {
				onPurchaseConfirmed();
			} else if (Integer.valueOf(2).equals(result.data)) {
				ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
			}
			return;
		}
		if (taskType != TASK_BUY_ROLE) {
			return;
		}
		dismissLoadingDialog();
		buyRoleTask = null;
		if (DataBusiness.SUCCESS_CODE.equals(result.message) && result.data instanceof SoundReply
				&& "1".equals(((SoundReply) result.data).version)) {
			onPurchaseConfirmed();
		} else {
			ToastHelper.getInstance().showToastById(this, R.string.trade_not_confirmed, 1000);
		}
	}

	@Override
	public void onFailure(int taskType) {
		if (taskType != TASK_BUY_ROLE) {
			return;
		}
		dismissLoadingDialog();
		buyRoleTask = null;
		ToastHelper.getInstance().showToastById(this, R.string.net_requesting_error, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A licence code is checked by the server in LicenseActivity, which stores the result.
		if (requestCode == REQUEST_LICENSE && UserDao.hasValidPurchase()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (tradeTask != null) {
			tradeTask.cancelTask();
		}
		if (buyRoleTask != null) {
			buyRoleTask.cancelTask();
			buyRoleTask = null;
		}
		if (payManager != null) {
			payManager.release();
		}
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroy();
	}

	/* Pay results. Payment done on the channel's side is confirmed with the server first. */

	@Override
	public void onSuccess(String orderNo) {
		Logger.info(TAG, "paid order " + orderNo);
		queryPurchase();
	}

	@Override
	public void onCancel(String msg) {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToastById(this, R.string.trade_pay_cancelled, 1000);
	}

	@Override
	public void onFailed(String msg) {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToastById(this, R.string.trade_pay_failed, 1000);
	}

	@Override
	public void onShowTip(String msg) {
		showLoadingMessage(msg);
	}

	@Override
	public void onInvalidOrder() {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToastById(this, R.string.trade_invalid_order, 1000);
	}

	@Override
	public void onMuiltPay() {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToastById(this, R.string.trade_multi_pay, 1000);
	}

	@Override
	public void unInstall(String uri) {
		dismissLoadingDialog();
		ToastHelper.getInstance().showToastById(this, R.string.trade_app_not_installed, 1000);
	}

	@Override
	public void onCheckPrepayid(String tradeNo) {
		Logger.info(TAG, "prepay id " + tradeNo);
	}

	/**
	 * No channel of this screen sends store receipts, so none is accepted here.
	 */
	@Override
	public void receiptDataNotify(String prepayid, String tradeType, String receiptData, String productId,
			OnNotifyCallback notifyCallback) {
		if (notifyCallback != null) {
			notifyCallback.onFailed();
		}
	}
}

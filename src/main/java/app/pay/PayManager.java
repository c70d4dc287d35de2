/*
 * Starts an Alipay or WeChat payment for one order and reports the outcome to the caller's
 * listener through a shared singleton. startPay stores the activity and listener, clears the
 * previous order ids and dispatches by pay type. On the Alipay path, payV2 runs on a worker thread
 * and its resultStatus is posted to the handler, which maps it to listener callbacks. On the
 * WeChat path, the content is parsed into a PayReq and sent to the WeChat app; the app's reply
 * must later be passed to handlePayResult. Because activity, listener and orderId live on the one
 * instance, a new startPay replaces the state that a pending result reports against.
 */
package app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.base.payment.PayStringIds;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.welderex.log.api.WelderexLogApi;
import com.welderex.pay.listener.OnWelderexPayListener;
import com.welderex.pay.pojo.WxPayContentInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交支付宝，微信支付数据，并且收集支付宝，微信支付结果.
 */
public class PayManager {

	/**
	 * Tag passed to every WelderexLogApi call made by this class.
	 */
	private static final String logTag = "a";

	private static PayManager instance = new PayManager();

	private Activity activity;

	private static IWXAPI wxApi;

	private String orderId;

	private String prepayId;

	private String payType = "alipay";
	
	private OnWelderexPayListener  listener;

	public static PayManager getInstance() {
		return instance;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, so
	 * Alipay results are delivered on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String resultInfo = (String) msg.obj;

				// A null status comes from sendEmptyMessage, sent when payV2 returned null or
				// threw.
				if (resultInfo == null) {
					if (listener != null) {
						listener.onFailed(orderId);
					}
					break;
				}

				// The mapping is 9000 to onSuccess, 6001 to onFailed, 4000 to onCancel and 8000 to
				// onMuiltPay; any other code falls through to onFailed.
				if (TextUtils.equals(resultInfo, "9000")) {
					if (listener != null) {
						listener.onSuccess(orderId);
					}
					break;
				}

				if (TextUtils.equals(resultInfo, "6001")) {
					if (listener != null) {
						listener.onFailed(orderId);
					}
					break;
				}

				if (TextUtils.equals(resultInfo, "4000")) {
					if (listener != null) {
						listener.onCancel(orderId);
					}
					break;
				}

				if (TextUtils.equals(resultInfo, "8000")) {
					if (listener != null) {
						listener.onMuiltPay();
					}
					break;
				}

				if (listener != null) {
					listener.onFailed(orderId);
				}
				break;
				}
			} // switch
			super.handleMessage(msg);
		} // handleMessage
	};

	/**
	 * Copies the parsed WeChat fields into a PayReq and turns the numeric timestamp into a string;
	 * it returns null only for a null payInfo.
	 */
	private PayReq buildPayReq(WxPayContentInfo payInfo) {
		if (payInfo == null) {
			return null;
		}
		PayReq payReq = new PayReq();
		payReq.appId = payInfo.appid;
		payReq.partnerId = payInfo.partnerid;
		payReq.prepayId = payInfo.prepayid;
		payReq.packageValue = payInfo.packagevalue;
		payReq.nonceStr = payInfo.noncestr;
		payReq.timeStamp = String.valueOf(payInfo.timestamp);
		payReq.sign = payInfo.sign;
		return payReq;
	}


	private void payAlipay(final Activity activity, JSONObject data) {

		WelderexLogApi.error(logTag, "sendAlipay-->payV2()");

		try {
			// getString throws when a key is missing, and in that case orderId keeps the null set
			// by startPay, so the catch reports onFailed(null).
			orderId = data.getString("order_id");
			final String content = data.getString("content");
			if (TextUtils.isEmpty(content) || TextUtils.isEmpty(orderId)) {
				listener.onInvalidOrder();
				return;
			}
			
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {

					try {
						PayTask alipay = new PayTask(activity);

						// payV2 returns only once the payment flow ends, which is why it runs on
						// this worker thread rather than the caller's.
						Map<String, String> result = alipay.payV2(content, true);

						WelderexLogApi.nLog(String.format("支付宝支付返回:%s", result == null ? "null" : result.toString()));

						if (result != null) {
							String resultStatus = null;
							// If the map has no resultStatus key, the message carries null and the
							// handler reports failure.
							for (String key : result.keySet()) {
								if (TextUtils.equals(key, "resultStatus")) {
									resultStatus = result.get(key);
								}
							}
							Message msg = new Message();
							msg.what = 1;
							msg.obj = resultStatus;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(1);
						}

					} catch (Exception ex) {
						WelderexLogApi.exception(logTag, ex);
						// Any exception from the SDK also ends in a null-status message, so the
						// listener still receives onFailed.
						handler.sendEmptyMessage(1);
					}

				}

			};

			// 在后台线程中调用支付宝支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();

		} catch (JSONException e) {
			WelderexLogApi.exception(logTag, e);
			if (listener != null) {
				listener.onFailed(orderId);
			}
		}
	}

	/**
	 * 发起微信支付.
	 *
	 * @param data 包含 order_id 和 content（WxPayContentInfo 的 JSON）
	 */
	private void payWechat(Activity activity, JSONObject data) {
		try {
			orderId = data.getString("order_id");
			String json = data.getString("content");

			// Only orderId is checked here; an empty content string makes Gson return null, and
			// that null reaches the invalid-order branch below.
			if (TextUtils.isEmpty(orderId)) {
				listener.onInvalidOrder();
				return;
			}

			Gson gson = new Gson();
			WxPayContentInfo payInfo = gson.fromJson(json, WxPayContentInfo.class);
			if (payInfo != null) {
				prepayId = payInfo.prepayid;
			}

			PayReq req = buildPayReq(payInfo);
			if (req==null) {
				listener.onInvalidOrder();
				return;
			}

			// True only means the request was handed to WeChat; the real outcome arrives later
			// through handlePayResult.
			if (!sendToWechat(activity, req)) {
				listener.onFailed(orderId);
			}

		} catch (JSONException e) {
			WelderexLogApi.exception(logTag, e);
			listener.onFailed(null);
		}
	}

	private boolean sendToWechat(final Activity activity, PayReq req) {
		WelderexLogApi.error(logTag, "sendWxPayData2WX()");
		try {
			// The API object is static, so it is created and registered once with the first
			// request's appId and reused by later payments.
			if (wxApi == null) {
				wxApi = WXAPIFactory.createWXAPI(activity, req.appId);
				wxApi.registerApp(req.appId);
			}
			if (!wxApi.isWXAppInstalled()) {
				// When WeChat is missing, this shows a toast on the UI thread and falls through to
				// return false, so payWechat reports onFailed.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, PayStringIds.wechatNotInstalled, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// onCheckPrepayid fires just before sendReq and gives the listener the prepay id
				// of the request being sent.
				listener.onCheckPrepayid(req.prepayId);
				wxApi.sendReq(req);
				return true;
			}
		} catch (Exception e) {
			WelderexLogApi.exception(logTag, e);
		}
		return false;
	}

	/**
	 * 根据payType决定调用哪种支付方式.
	 */
	private void dispatchPay(Activity activity,JSONObject content) {
		// Matching ignores case; a payType outside both pairs starts nothing and calls no listener
		// method.
		if( payType.equalsIgnoreCase("alipay") || payType.equalsIgnoreCase("alipay_agreement")) {
			payAlipay(activity, content);
		} else if( payType.equalsIgnoreCase("wxpay") || payType.equalsIgnoreCase("wxpay_agreement")) {
			payWechat(activity, content);
		}
	}

	/**
	 * 处理微信支付的返回结果.
	 */
	public void handlePayResult(Object resp) {
		// Returns silently until startPay has set activity and listener; objects that are not a
		// PayResp are ignored.
		if( activity == null || listener == null || resp == null ) {
			return;
		}
		try {
			if (resp instanceof PayResp) {
				int errorCode = ((PayResp) resp).errCode;
				String resultMsg;
				switch (errorCode) {
					// Each code picks a logged message and calls the listener; only ERR_OK is a
					// success, and a user cancel is reported through onFailed, not onCancel.
					case BaseResp.ErrCode.ERR_OK:
						resultMsg = activity.getString(PayStringIds.paySuccess);
						listener.onSuccess(orderId);
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						resultMsg = activity.getString(PayStringIds.payCancelled);
						listener.onFailed(orderId);
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						resultMsg = activity.getString(PayStringIds.payAuthDenied);
						listener.onFailed(orderId);
						break;
					case BaseResp.ErrCode.ERR_UNSUPPORT:
						resultMsg = activity.getString(PayStringIds.payUnsupported);
						listener.onFailed(orderId);
						break;
					default:
						resultMsg = activity.getString(PayStringIds.payFailed);
						listener.onFailed(orderId);
						break;
				}
				WelderexLogApi.error(logTag, resultMsg);
				WelderexLogApi.uLog(resultMsg);
			}
		} catch (Exception e) {
			WelderexLogApi.exception(logTag, e);
		}
	}

	public void startPay(Activity act, String payType, JSONObject content, OnWelderexPayListener listener) {
		this.activity = act;
		this.listener = listener;
		// listener is called directly here, so it must not be null; the tip string is resolved
		// through the activity just stored.
		listener.onShowTip(activity.getString(PayStringIds.payStartTip));

		this.payType = payType;

		// Clearing the ids keeps an early failure from reporting the previous order's id.
		orderId = null;
		prepayId = null;

		dispatchPay(act, content);
	}

	/**
	 * Removes messages already queued on the handler; a worker thread still inside payV2 can post
	 * its result afterwards.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
}

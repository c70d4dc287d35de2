/*
 * Requests payment orders from the order endpoint and hands them to the HMS pay library, reporting
 * progress through a listener. cancelOrder and getOrderInfo each build a JSON body from the client
 * id, optional user credentials, grant and app metadata. They post it to order.php with a seconds
 * timestamp and map the server's state field to completion, an emitted order, or a single
 * no_network error. startPay picks a pay type from the PayChannel given to setPayInfo and runs
 * requestOrderAndPay, which fetches the order off the main thread and dispatches on its state.
 * setPayInfo must be called before startPay; the listener is optional and is null-checked before
 * each callback made here.
 */
package cn.telleto.android.pay;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import app.account.AccountInfo;
import app.dao.UserDao;
import c.a.a.a.model.PayChannel;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppInfo;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.TimeUtils;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.log.api.WelderexLogApi;
import com.welderex.network.api.WelderexNetworkApi;
import com.welderex.pay.api.WelderexHmsPayApi;
import com.welderex.pay.listener.OnWelderexPayListener;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private static final String logTag = "";

    /**
     * Receives the tip, multi-pay and invalid-order callbacks; it may stay null, so each direct
     * call to it here is guarded.
     */
    private OnWelderexPayListener payListener;
    /**
     * Set by setPayInfo; startPay reads it without a null check, so it must be set first.
     */
    private PayChannel          payInfo = null;

    /**
     * Joins the pay base URL, the endpoint path and apiName; both callers pass the seconds
     * timestamp as apiName, so the same value goes into the URL and into the request call.
     */
    private static String buildUrl(String url, String apiName) {
        return URLFactory.PAY_BASE_URL + url + "" + apiName;
    }

    /**
     * Completes only when the server answers state 1; a missing client id, an empty body, any
     * other state or a thrown exception all end in an error carrying the no_network string.
     */
    public Completable cancelOrder(final String order_id) {
        // Resolved when the Completable is built rather than on subscribe, so the message is fixed
        // at call time.
        final String noNetWork = DigitizeApplication.getInstance().getString(R.string.no_network);

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    String grant = AppMetaData.getAppGrant();
                    JSONObject json = new JSONObject();

                    String cid = SettingsStore.getInstance().getClientId();
                    // Without a client id no request is sent at all.
                    if (TextUtils.isEmpty(cid)) {
                        emitter.onError(new Throwable(noNetWork));
                        return;
                    }else {
                        json.put("", cid);
                    }
                    AccountInfo accountInfo = UserDao.getActiveUser();
                    // User id and auth are sent only for a real user; a null user, an empty uid or
                    // uid "0" goes out without them.
                    if (accountInfo !=null && !TextUtils.isEmpty(accountInfo.uid) && !accountInfo.uid.equals("0")) {
                        json.put("uid",   accountInfo.uid);
                        json.put("auth",  accountInfo.auth);
                    }
                    json.put("action",  "cancel");
                    json.put("",     AppMetaData.getSoftId());
                    json.put("",        "1");
                    json.put("order_id",order_id);
                    json.put("grant",   grant);
                    json.put("",        AppInfo.getVersionName());
                    json.put("",        AppMetaData.getSoftId());
                    json.put("dtype",   12001);
                    json.put("atype",   12001);
                    json.put("app_type","");

                    // Integer division by 1000 truncates, so a clock value of 1234567 becomes
                    // "1234".
                    String timestamp = String.valueOf(TimeUtils.getCurrentTime()/1000);

                    String url = buildUrl("order.php?", timestamp);

                    // Returns the body synchronously, so the work runs on whatever scheduler the
                    // caller subscribes on.
                    String jsonData = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, json, true, timestamp);
                    if (!TextUtils.isEmpty(jsonData)) {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // isNull guards against a missing or JSON-null state, which optInt would
                        // otherwise turn into 0.
                        if (!jsonObject.isNull("state")) {
                            int state = jsonObject.optInt("state");
                            String serverTime=jsonObject.optString("servertime");
                            if (1 == state) {
                                emitter.onComplete();
                                return;
                            }else if(-1==state&&!TextUtils.isEmpty(serverTime)){
                                // Stores server seconds as milliseconds, e.g. 1500 becomes
                                // 1500000, paired with the elapsedRealtime at which it was
                                // received.
                                SettingsStore.getInstance().setServerTime(Long.parseLong(serverTime)*1000);
                                SettingsStore.getInstance().setAppStartTime(SystemClock.elapsedRealtime());
                            }
                        }
                    }

                    emitter.onError(new Throwable(noNetWork));
                }catch (Exception e) {
                    WelderexLogApi.exception(logTag, e);
                    emitter.onError(new Throwable(noNetWork));
                }
            }
        });
    }

    /**
     * Emits the order JSON once for state "1" or "4" and otherwise errors with the no_network
     * string; unlike cancelOrder, it also sends a grants array and the requested channel in ctype.
     */
    public Observable<JSONObject> getOrderInfo(final String ctype) {
        final String noNetWork = DigitizeApplication.getInstance().getString(R.string.no_network);

        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe( ObservableEmitter<JSONObject> emitter) throws Exception {
                try {
                    String grant = AppMetaData.getAppGrant();
                    // The grants array holds only the single app grant.
                    JSONArray arr = new JSONArray();
                    arr.put(grant);
                    JSONObject json = new JSONObject();
                    String cid = SettingsStore.getInstance().getClientId();
                    if (TextUtils.isEmpty(cid)) {
                        emitter.onError(new Throwable(noNetWork));
                        return;
                    }
                    else
                        json.put("", cid);
                    AccountInfo accountInfo = UserDao.getActiveUser();
                    if (accountInfo !=null && !TextUtils.isEmpty(accountInfo.uid) && !accountInfo.uid.equals("0")) {
                        json.put("uid",   accountInfo.uid);
                        json.put("auth",  accountInfo.auth);
                    }
                    json.put("",        "1");
                    json.put("action",  "get");
                    json.put("grants",  arr);
                    json.put("ctype",   ctype);
                    // Only the alipay channel adds the extra alipay=2 field.
                    if(!TextUtils.isEmpty(ctype)&&ctype.equals("alipay")){
                        json.put("alipay",2);
                    }
                    json.put("grant",   grant);
                    json.put("",        AppInfo.getVersionName());
                    json.put("",        AppMetaData.getSoftId());
                    json.put("dtype",   12001);
                    json.put("atype",   12001);
                    json.put("app_type","");

                    String timestamp = String.valueOf(TimeUtils.getCurrentTime()/1000);

                    String url = buildUrl("order.php?", timestamp);

                    String jsonData = WelderexNetworkApi.Companion.requestNetData(DigitizeApplication.getInstance(), url, json, true, timestamp);

                    // An empty body makes this constructor throw, and the catch below turns that
                    // into the no_network error.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // optString turns a numeric state 1 into "1", so the string comparisons cover
                    // numeric and string values alike; a missing state gives an empty string and
                    // falls through to the error.
                    String state = jsonObject.optString("state");
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("1") || state.equals("4")) {
                            emitter.onNext(jsonObject);
                            return;
                        } else if (state.equals("-1")) {
                            String serverTime=jsonObject.optString("servertime");
                            if(!TextUtils.isEmpty(serverTime)){
                                SettingsStore.getInstance().setServerTime(Long.parseLong(serverTime)*1000);
                                SettingsStore.getInstance().setAppStartTime(SystemClock.elapsedRealtime());
                            }
                        }
                    }
                    emitter.onError(new Throwable(noNetWork));
                }catch (Exception e) {
                    WelderexLogApi.exception(logTag, e);
                    emitter.onError(new Throwable(noNetWork));
                }

            }
        });
    }

    /**
     * Runs the order request on the io scheduler and observes on the main thread, so the listener
     * callbacks and startWelderexPay run there.
     */
    private void requestOrderAndPay(final Activity activity, final String payType) {
        getOrderInfo(payType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe( Disposable d) {
                        // Shown as soon as the subscription starts, before the network call
                        // finishes.
                        if (payListener != null) {
                            payListener.onShowTip(activity.getString(R.string.welderex_pay_get_order_info));
                        }
                    }

                    @Override
                    public void onNext( JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                // getInt throws if state is missing or not numeric; the catch then
                                // falls through to onInvalidOrder.
                                int state = jsonObject.getInt("state");
                                if (state == 1) {
                                    // 订单可正常支付
                                    WelderexHmsPayApi.startWelderexPay(activity, payType, jsonObject, payListener);
                                    return;
                                } else if (state == 4) {
                                    // State 4 does not start a payment; the listener is told
                                    // through onMuiltPay instead.
                                    if (payListener != null) {
                                        payListener.onMuiltPay();
                                    }
                                    return;
                                }else if (state==3){
                                    WelderexHmsPayApi.startWelderexPay(activity, payType, jsonObject, payListener);
                                    return ;
                                }
                            } catch (JSONException e) {
                                WelderexLogApi.exception(logTag, e);
                            }
                            // Reached for any state other than 1, 3 or 4, or after a JSON error.
                            if (payListener != null) {
                                payListener.onInvalidOrder();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure from getOrderInfo, including a missing client id, is
                        // reported as an invalid order rather than as a network problem.
                        WelderexLogApi.error(logTag, e.getMessage());
                        if (payListener != null) {
                            payListener.onInvalidOrder();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Pay type "0" picks alipay (case-insensitive) or wxpay (exact match) from the channel, pay
     * type "1" always uses nowwxpay, and any other type or channel does nothing.
     */
    public void startPay(Activity activity) {
        Logger.debug("TAG", "startPay");
        // 检测是否存在有效订单

        if("0".equals(payInfo.getPayType())){
            if("alipay".equalsIgnoreCase(payInfo.getPayChannel())){
                requestOrderAndPay(activity, "alipay");
            }else if("wxpay".equals(payInfo.getPayChannel())){
                requestOrderAndPay(activity, "wxpay");
            }
        }else if("1".equals(payInfo.getPayType())){
            requestOrderAndPay(activity, "nowwxpay");
        }
    }

    public void release() {
    }

    public void setPayListener(OnWelderexPayListener listener) {
        this.payListener = listener;
    }

    /**
     * Returns this so that setPayInfo(...).startPay(activity) can be chained.
     */
    public PayManager setPayInfo(PayChannel payInfo) {
        this.payInfo = payInfo;
        return this;
    }

}

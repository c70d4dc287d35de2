/*
 * Static entry points for payment: starting a payment, passing its result back and releasing
 * resources all go to the PayManager singleton.
 */
package com.welderex.pay.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welderex.pay.listener.OnWelderexPayListener;

import app.pay.PayManager;

import org.json.JSONObject;

public class WelderexHmsPayApi {


    public static void init(Context context) {
    }

    public static void startHmsService(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The listener given here is handed to PayManager, and the result data later passed through
     * onPayCallBackBack goes to that same manager.
     */
    public static void startWelderexPay(Activity activity, String termsVersion, JSONObject jsonObject, OnWelderexPayListener listener) {
        PayManager.getInstance().startPay(activity, termsVersion, jsonObject, listener);
    }

    public static void onPayCallBackBack(Object cardInfoResultData) {
        PayManager.getInstance().handlePayResult(cardInfoResultData);
    }

    /**
     * Releases PayManager's resources.
     */
    public static void unregisterHmsServices() {
        PayManager.getInstance().release();
    }
}

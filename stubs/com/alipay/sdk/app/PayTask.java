// Stand-in for the Alipay SDK's PayTask (the SDK is not served here, and Alipay's service is not
// rebuilt): every payment answers unpaid, with status 4000 (payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * orderInfo is ignored here; the SDK would open Alipay's payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付宝服务不可用");
        result.put("result", "");
        return result;
    }
}

/*
 * Payment outcome callbacks: success with an order number, cancel, failure, tips, invalid or
 * repeated orders, a missing payment app, and order checks.
 */
package com.welderex.pay.listener;

/**
 * 支付相关监听事件
 */

public interface OnWelderexPayListener {
    void onSuccess(String orderNo);//支付成功

    void onCancel(String msg);//支付取消

    void onFailed(String msg);//支付失败

    void onShowTip(String msg);//支付失败提示

    void onInvalidOrder();//无效订单

    void onMuiltPay();//重复支付提示

    void unInstall(String uri);//未安装支付软件

    void onCheckPrepayid(String tradeNo);//check订单是否存在

    /**
     * Carries the receipt; the receiver answers through notifyCallback.
     */
    void receiptDataNotify(String prepayid, String tradeType, String receiptData, String productId, OnNotifyCallback notifyCallback);
}

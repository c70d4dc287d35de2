/*
 * Trade-type strings, one per payment channel, each with a note that names the channel.
 */
package com.welderex.pay.constant;

/**
 * 支付类型常量表
 */

public class WelderexHmsConstant {


    public static final String TRADE_TYPE_HUAWEI = "huaweipay";//华为支付
    public static final String TRADE_TYPE_WEIXIN = "wxpay";//微信支付
    public static final String TRADE_TYPE_ALIPAY = "alipay";//支付宝支付
    /**
     * The agreement variants are identifiers separate from the plain channel strings, and their
     * notes mark them as the new version.
     */
    public static final String TRADE_TYPE_WEIXIN_AGREEMENT = "wxpay_agreement";//微信支付（新版）
    public static final String TRADE_TYPE_ALIPAY_AGREEMENT = "alipay_agreement";//支付宝支付（新版）
    /**
     * The two scan-based entries are strings distinct from the app-based ones.
     */
    public static final String TRADE_TYPE_QR_PAY = "qrpay";//扫码支付
    public static final String TRADE_TYPE_NOW_WX = "nowwxpay";//扫码微信支付
    public static final String TRADE_TYPE_VIVO_WX = "vivowxpay";//vivo微信支付
    public static final String TRADE_TYPE_VIVO_ALI = "vivoalipay";//vivo
    public static final String TRADE_TYPE_GOOGLE = "googleplay";//google支付
}

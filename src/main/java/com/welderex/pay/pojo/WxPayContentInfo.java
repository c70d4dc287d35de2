/*
 * Serializable holder of the string fields for a payment request, all public and set without
 * checks.
 */
package com.welderex.pay.pojo;

import java.io.Serializable;

/**
 * 微信支付Bean
 */

public class WxPayContentInfo implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packagevalue;
    public String noncestr;
    public String timestamp;
    public String sign;
}

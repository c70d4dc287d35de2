package app.base.payment;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

/**
 * The string resources PayManager shows for WeChat pay results and the pay start tip.
 */
public class PayStringIds {
    public static final int wechatNotInstalled = R.string.pay_wechat_not_installed;
    public static final int paySuccess = R.string.pay_result_success;
    public static final int payCancelled = R.string.pay_result_cancelled;
    public static final int payAuthDenied = R.string.pay_result_auth_denied;
    public static final int payUnsupported = R.string.pay_result_unsupported;
    public static final int payFailed = R.string.pay_result_failed;
    public static final int payStartTip = R.string.pay_start_tip;
}

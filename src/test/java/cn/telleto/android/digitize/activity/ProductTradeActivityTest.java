package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.account.SoundReply;
import app.service.DataBusiness;
import app.service.ResponseData;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The trade screen, against the stand-in (which it asks for the price list as it opens). */
@RunWith(RobolectricTestRunner.class)
public class ProductTradeActivityTest extends StandInJobs {

    /**
     * This builds the reply to the buy call; "version" carries whether the purchase holds ("1") or
     * not ("0").
     */
    private ResponseData buyRoleReply(String bought) {
        SoundReply reply = new SoundReply();
        reply.mode = 1;
        reply.version = bought;
        ResponseData data = new ResponseData();
        data.success = true;
        data.message = DataBusiness.SUCCESS_CODE;
        data.data = reply;
        return data;
    }

    @Test
    public void licenceButtonOpensTheLicenceScreen() {
        ProductTradeActivity activity = Robolectric.setupActivity(ProductTradeActivity.class);

        activity.findViewById(R.id.license_unlock).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void showsThePricesAndTheUsableChannels() {
        ProductTradeActivity activity = Robolectric.setupActivity(ProductTradeActivity.class);

        assertTrue(activity.priceLinearLayout.getChildCount() > 0);
        // Alipay needs no app; WeChat pay is dropped while WeChat is not installed.
        assertEquals(1, activity.tradeChooseView.getChildCount());
        // With a channel available, the buy button is enabled.
        assertTrue(activity.mBuyBtn.isEnabled());
    }

    @Test
    public void purchaseHoldsOnlyWhenTheServerConfirmsIt() {
        ProductTradeActivity activity = Robolectric.setupActivity(ProductTradeActivity.class);

        // The reply is passed in under request code 20.
        activity.onSuccess2(20, buyRoleReply("0"));
        // A "0" reply sets no OK result and keeps the screen open.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());

        activity.onSuccess2(20, buyRoleReply("1"));
        // Only a "1" reply sets the OK result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

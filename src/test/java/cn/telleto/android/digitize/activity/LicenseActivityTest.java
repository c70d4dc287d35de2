package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import app.dao.UserDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Entering an activation code for the signed-in account: the licence service refuses every code. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest extends StandInJobs {

    @Test
    public void anActivationCodeIsRefusedAndTheAccountStaysUnpaid() throws Exception {
        // Signs in first so that the code is sent for an account.
        logIn("13800000051", "secret1");
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.license)).setText("123456");

        screen.findViewById(R.id.license_unlock).performClick();

        // The refusal comes back from the licence service, so the test waits for its toast.
        waitFor("the refusal is shown", () -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A refused code leaves isBuy at 0.
        assertEquals(0, UserDao.getActiveUser().isBuy);
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        // No sign-in and no code: the empty check comes before any request.
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();

        screen.findViewById(R.id.license_unlock).performClick();

        assertEquals(screen.getString(R.string.trade_license_tip), ShadowToast.getTextOfLatestToast());
        // Nothing was sent to the licence service.
        assertNull(lastRequest("/user/active_code.php"));
    }
}

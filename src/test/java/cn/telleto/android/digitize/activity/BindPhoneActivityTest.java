package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.dao.UserDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binding a phone to the signed-in account and releasing it, as AccountManagerActivity opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends StandInJobs {

    /** Fills in the phone and the code the SMS stand-in sent, submits, and waits for the screen to close. */
    private BindPhoneActivity submit(String type, String phone) throws Exception {
        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("type", type);
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.phone_num_et)).setText(phone);
        // The earlier code is kept so that the wait can tell a new SMS from one already sent to
        // this phone, as when a bound phone is released.
        String before = server.lastSmsCode(phone);
        screen.findViewById(R.id.code_btn).performClick();
        waitFor("the SMS code is sent", () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));

        ((EditText) screen.findViewById(R.id.code_et)).setText(server.lastSmsCode(phone));
        screen.findViewById(R.id.submit).performClick();
        // The result code and the account are read only after the screen has finished.
        waitFor("the screen closes", screen::isFinishing);
        return screen;
    }

    @Test
    public void aPhoneBoundWithItsCodeIsKeptOnTheAccount() throws Exception {
        logIn("13800000031", "secret1");

        BindPhoneActivity screen = submit("bind", "13800000032");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13800000032", UserDao.getActiveUser().bindPhone);
    }

    @Test
    public void aReleasedPhoneIsDroppedFromTheAccount() throws Exception {
        logIn("13800000033", "secret1");
        // The phone is bound first so that the release has something to drop.
        submit("bind", "13800000034");

        BindPhoneActivity screen = submit("release", "13800000034");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A released phone leaves an empty string on the account, not null.
        assertEquals("", UserDao.getActiveUser().bindPhone);
    }
}

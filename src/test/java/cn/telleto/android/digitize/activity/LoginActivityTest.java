package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import app.account.AccountInfo;
import app.dao.UserDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering by phone and logging in, as a user does it on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInJobs {

    /**
     * setup() runs create, start and resume, so the views are inflated and clickable when this
     * returns.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Register tab: asks for the SMS code, then registers with it; the screen then logs the new account in. */
    private LoginActivity registerByPhone(String phone, String password) throws Exception {
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.tv_privacy_title)).setChecked(true);
        // The privacy box is ticked before anything is sent; the last test shows that without it
        // the screen sends no account request at all.
        login.findViewById(R.id.registerBtn01).performClick();
        type(login, R.id.registerNameET, phone);
        login.findViewById(R.id.codeBtn).performClick();
        waitFor("the SMS code is sent", () -> server.lastSmsCode(phone) != null);

        type(login, R.id.registerPasswordET, password);
        type(login, R.id.codeET, server.lastSmsCode(phone));
        login.findViewById(R.id.registerBtn02).performClick();
        // The screen finishes itself once the new account is logged in, so finishing marks the end
        // of registration.
        waitFor("the new account is logged in", login::isFinishing);
        return login;
    }

    @Test
    public void registeringByPhoneLogsTheNewAccountInUnpaid() throws Exception {
        LoginActivity login = registerByPhone("13800000011", "secret1");

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AccountInfo account = UserDao.getActiveUser();
        assertEquals("13800000011", account.userName);
        assertEquals("4", account.loginType);
        assertEquals(0, account.isBuy);
    }

    @Test
    public void registeringByMailLogsTheNewAccountIn() throws Exception {
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.tv_privacy_title)).setChecked(true);
        login.findViewById(R.id.registerBtn01).performClick();
        login.findViewById(R.id.emailTab).performClick();
        type(login, R.id.email_registeremail, "reader@mail.example");
        type(login, R.id.email_registerPassWord, "secret1");

        login.findViewById(R.id.registerBtn02).performClick();

        waitFor("the new account is logged in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("reader@mail.example", UserDao.getActiveUser().userName);
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndStays() throws Exception {
        // This creates the account with "secret1", so "secret2" below is the wrong password.
        logIn("13800000012", "secret1");

        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.tv_privacy_title)).setChecked(true);
        type(login, R.id.userName, "13800000012");
        type(login, R.id.passWord, "secret2");
        login.findViewById(R.id.loginBtn).performClick();
        // The toast shows the server's refusal text as it came back.
        waitFor("the refusal is shown", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
    }

    @Test
    public void loggingInWithoutAgreeingToThePrivacyTermsSendsNothing() {
        LoginActivity login = open();
        type(login, R.id.userName, "13800000013");
        type(login, R.id.passWord, "secret1");
        login.findViewById(R.id.loginBtn).performClick();

        assertEquals(login.getString(R.string.copy_right_check_and_agree_before_logging_in),
                ShadowToast.getTextOfLatestToast());
        // Only account calls under "/mobile/" must be absent; requests to other paths are not
        // counted here.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("/mobile/")));
    }
}

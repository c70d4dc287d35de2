package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.account.AccountInfo;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest extends StandInJobs {

    /**
     * Opens the screen with the extras it reads; an empty phone means no bound phone.
     */
    private ModifyPasswordActivity open(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class);
        intent.putExtra("auth", "auth-1");
        intent.putExtra("uid", "42");
        intent.putExtra("phone_num", phone);
        return Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void boundPhoneAsksForTheSmsCodeInsteadOfTheOldPassword() {
        ModifyPasswordActivity activity = open("13800000000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modifyCodeView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.modifyOldPwdView).getVisibility());

        // An empty phone number falls back to asking for the old password.
        ModifyPasswordActivity withoutPhone = open("");
        assertEquals(View.GONE, withoutPhone.findViewById(R.id.modifyCodeView).getVisibility());
        assertEquals(View.VISIBLE, withoutPhone.findViewById(R.id.modifyOldPwdView).getVisibility());
    }

    @Test
    public void differingNewPasswordsAreRefused() {
        ModifyPasswordActivity activity = open("");
        ((EditText) activity.findViewById(R.id.modifyOldPwdET)).setText("old123");
        ((EditText) activity.findViewById(R.id.modifyNewPwdET)).setText("abc123");
        ((EditText) activity.findViewById(R.id.modifyNewPwd2ET)).setText("abc124");

        activity.findViewById(R.id.modifyPwdBtn).performClick();

        assertEquals(activity.getString(R.string.getpwd_comfirmpwd_error), ShadowToast.getTextOfLatestToast());
        // The mismatch is refused on the screen: the toast shows and no loading dialog is up.
        assertFalse(activity.isLoadingDialogShowing());
    }

    @Test
    public void aNewPasswordIsKeptAsTypedSymbolsAndAll() throws Exception {
        AccountInfo me = logIn("13800000041", "secret1");
        // opened as AccountManagerActivity opens it: the bound phone verifies by SMS code
        Intent intent = new Intent(app, ModifyPasswordActivity.class).putExtra("auth", me.auth)
                .putExtra("uid", me.uid).putExtra("phone_num", me.bindPhone);
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        screen.findViewById(R.id.modifyCodeBtn).performClick();
        waitFor("the SMS code is sent", () -> server.lastSmsCode("13800000041") != null);
        ((EditText) screen.findViewById(R.id.modifyCodeET)).setText(server.lastSmsCode("13800000041"));
        ((EditText) screen.findViewById(R.id.modifyNewPwdET)).setText("a+b&c%9");
        ((EditText) screen.findViewById(R.id.modifyNewPwd2ET)).setText("a+b&c%9");

        screen.findViewById(R.id.modifyPwdBtn).performClick();
        waitFor("the password is changed", screen::isFinishing);

        String login = WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getLoginUrl("13800000041", "a+b&c%9"), false, true);
        // The response is the assertion message, so a failure shows what the server answered.
        assertTrue(login, login.contains("\"status\":\"OK\""));
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Getting back into an account whose password is lost: by an SMS code, or by a mail. */
@RunWith(RobolectricTestRunner.class)
public class GetPwdActivityTest extends StandInJobs {

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String shownDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is showing or it has no content text, meaning there is nothing to
        // read yet.
        TextView text = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialog_content_text) : null;
        return text == null ? null : text.getText().toString();
    }

    /** A registered phone's screen, on which the phone is typed and its SMS code asked for and sent. */
    private GetPwdActivity codeSentTo(String phone) throws Exception {
        // Signing in first makes the phone a registered account with the service.
        logIn(phone, "secret1");
        GetPwdActivity screen = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
        type(screen, R.id.phoneNumET, phone);
        screen.findViewById(R.id.codeBtn).performClick();
        // Any code will do, since each test uses a phone with no code sent before.
        waitFor("the SMS code is sent", () -> server.lastSmsCode(phone) != null);
        return screen;
    }

    @Test
    public void aPhoneCodeLetsTheUserSetANewPassword() throws Exception {
        GetPwdActivity screen = codeSentTo("13800000021");

        type(screen, R.id.codeET, server.lastSmsCode("13800000021"));
        screen.findViewById(R.id.comfirmBtn).performClick();
        View resetForm = screen.findViewById(R.id.comfirmView);
        // The new-password form shows only once the code is accepted.
        waitFor("the code is taken and the new password asked for", () -> resetForm.getVisibility() == View.VISIBLE);

        type(screen, R.id.comfirmPwdET, "secret9");
        type(screen, R.id.comfirmPwd2ET, "secret9");
        screen.findViewById(R.id.comfirmPwdBtn).performClick();
        waitFor("the reset is confirmed", () -> shownDialogText() != null);
        assertEquals(screen.getString(R.string.getpwd_succ), shownDialogText());

        // Signing in with the new password shows that the reset was stored.
        String login = WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getLoginUrl("13800000021", "secret9"), false, true);
        assertTrue(login, login.contains("\"status\":\"OK\""));
    }

    @Test
    public void aWrongCodeKeepsTheUserOnTheFirstStep() throws Exception {
        GetPwdActivity screen = codeSentTo("13800000022");

        String sent = server.lastSmsCode("13800000022");
        // A code that is sure to differ from the one sent.
        type(screen, R.id.codeET, sent.equals("000000") ? "000001" : "000000");
        screen.findViewById(R.id.comfirmBtn).performClick();
        waitFor("the refusal is shown", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code, the new-password form stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.comfirmView).getVisibility());
    }

    @Test
    public void aRegisteredMailGetsTheResetMailAndTheScreenSaysWhere() throws Exception {
        // Registers the mail as an account, so the reset has somewhere to go.
        WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getRegisterUrl("reader@mail.example", "secret1", "reader@mail.example", "", false), false, true);
        GetPwdActivity screen = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
        screen.findViewById(R.id.emailTab).performClick();
        type(screen, R.id.emailNumET, "reader@mail.example");
        screen.findViewById(R.id.comfirmBtn).performClick();

        waitFor("the mail is sent", () -> shownDialogText() != null);
        // The dialog names the address in quotes.
        assertTrue(shownDialogText(), shownDialogText().contains("\"reader@mail.example\""));
        assertTrue(server.lastSmsCode("reader@mail.example") != null);
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dao.UserDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import com.welderex.policy.ui.UserAccountServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account page: what it shows of the signed-in account, logging out, releasing the phone, cancelling the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest extends StandInJobs {

    private AccountManagerActivity open() {
        // setup() runs create, start and resume, so the page has read the active account by the
        // time it is returned.
        return Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
    }

    private static String text(AccountManagerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSignedInAccountAsUnpaidWithItsPhone() {
        // Each test logs in its own number.
        logIn("13800000041", "secret1");

        AccountManagerActivity screen = open();

        assertEquals("13800000041", text(screen, R.id.account_name));
        assertEquals(screen.getString(R.string.account_dict), text(screen, R.id.account_label));
        assertEquals(screen.getString(R.string.login_not_buy), text(screen, R.id.buy_state));
        // Unpaid shows the buy button; a bound phone shows the release row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.to_buy).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.release_bind).getVisibility());
    }

    @Test
    public void loggingOutSignsTheAccountOutAndCloses() {
        logIn("13800000042", "secret1");
        AccountManagerActivity screen = open();

        screen.findViewById(R.id.logout).performClick();

        // Logging out both finishes the page and clears the active user.
        assertTrue(screen.isFinishing());
        assertNull(UserDao.getActiveUser());
    }

    @Test
    public void releasingTheBoundPhoneOpensTheBindScreenInReleaseMode() {
        logIn("13800000043", "secret1");
        AccountManagerActivity screen = open();

        screen.findViewById(R.id.release_bind).performClick();

        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("release", started.intent.getStringExtra("type"));
        // Release mode uses request code 103, while bind mode below uses 102.
        assertEquals(103, started.requestCode);
    }

    @Test
    public void theCancellationRowOpensTheAccountCancellationPage() {
        logIn("13800000045", "secret1");
        AccountManagerActivity screen = open();
        View row = screen.findViewById(R.id.rl_account_manager);
        assertEquals(screen.getString(R.string.policy_account_cancel_title),
                ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());

        tap(row);

        assertEquals(UserAccountServiceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingToAnAccountWithoutPhoneGoesOnToBindOne() {
        logIn("13800000044", "secret1");
        AccountManagerActivity screen = open();

        screen.findViewById(R.id.right_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The log-in screen is started for a result, with tipBindPhone set.
        assertTrue(login.intent.getBooleanExtra("tipBindPhone", false));

        // the login screen answers as it does when the user agrees to bind a phone
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("bindPhone", true));

        // After the OK result carrying bindPhone, the next screen started is the bind one.
        ShadowActivity.IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals("bind", bind.intent.getStringExtra("type"));
        assertEquals(102, bind.requestCode);
    }

    @Test
    public void withNoAccountAndNoOrderItAsksToLogInAgainAndCloses() {
        // There is no logIn here: with no active user, the page shows the relogin dialog while
        // opening.
        AccountManagerActivity screen = open();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.account_relogin),
                ((TextView) dialog.findViewById(R.id.dialog_content_text)).getText().toString());
        // Confirming the dialog finishes the page.
        dialog.findViewById(R.id.sureBtn).performClick();
        assertTrue(screen.isFinishing());
    }
}

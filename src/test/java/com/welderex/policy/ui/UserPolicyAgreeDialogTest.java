package com.welderex.policy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import com.welderex.policy.api.WelderexUserPolicyApi;
import com.welderex.policy.listener.OnWelderexPolicyAuthListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPolicyAgreeDialogTest {

    private FragmentActivity activity;
    private int agreed;

    private final OnWelderexPolicyAuthListener listener = new OnWelderexPolicyAuthListener() {
        @Override
        public void onAgreePotocol() {
            agreed++;
        }
    };

    @Before
    public void setUp() {
        // A FragmentActivity, because the dialog is looked up through the support fragment
        // manager.
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    private UserPolicyAgreeDialog shownDialog() {
        // Lets pending fragment work run, so a dialog that was just shown can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its simple class name as tag. The lookup gives null when no
        // dialog is showing.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(UserPolicyAgreeDialog.class.getSimpleName());
        return (UserPolicyAgreeDialog) fragment;
    }

    @Test
    public void startupWaitsForAgreeAndThenGoesOn() {
        WelderexUserPolicyApi.showUserPolicyTermsConfirmDialog(activity, "12001", null, listener);
        UserPolicyAgreeDialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals(0, agreed);

        dialog.getView().findViewById(R.id.policy_agree).performClick();
        // Runs the work the click posted before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, agreed);

        // Once agreed, a later start goes straight on without the dialog.
        WelderexUserPolicyApi.showUserPolicyTermsConfirmDialog(activity, "12001", null, listener);
        // Once the user has agreed, the listener is called inside the call itself, with no looper
        // idle before this count.
        assertEquals(2, agreed);
        assertNull(shownDialog());
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() {
        WelderexUserPolicyApi.showUserPolicyTermsConfirmDialog(activity, "12001", null, listener);
        shownDialog().getView().findViewById(R.id.policy_privacy).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserPolicyShowActivity.class.getName(), started.getComponent().getClassName());
        // 1001 is the page type that the show activity loads the privacy policy for.
        assertEquals(1001, started.getIntExtra("extra_key_page_type", 0));
        // Opening the privacy page does not count as agreeing.
        assertEquals(0, agreed);
    }
}

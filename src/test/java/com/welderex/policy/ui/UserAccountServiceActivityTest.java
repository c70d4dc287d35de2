package com.welderex.policy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import com.welderex.policy.api.WelderexUserPolicyApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAccountServiceActivityTest {

    @Test
    public void confirmWithoutAnAccountCancelsNothing() {
        // This is a static field. It is cleared so that a listener left by another test cannot
        // answer the confirm.
        WelderexUserPolicyApi.onWelderexAccountCancellationListener = null;
        UserAccountServiceActivity activity = Robolectric.setupActivity(UserAccountServiceActivity.class);

        activity.findViewById(R.id.account_cancel_confirm).performClick();

        assertEquals(activity.getString(R.string.policy_account_cancel_no_account), ShadowToast.getTextOfLatestToast());
        // With no account the screen stays open after the toast.
        assertFalse(activity.isFinishing());
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    /**
     * The screen reads auth, uid and phone_num from its intent; an empty phone means no bound
     * phone.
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

        // An empty phone number counts as no bound phone, so the old-password field is shown
        // instead.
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
        // The mismatch is refused before the loading dialog appears, so no request is started.
        assertFalse(activity.isLoadingDialogShowing());
    }
}

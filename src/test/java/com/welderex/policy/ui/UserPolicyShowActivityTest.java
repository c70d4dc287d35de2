package com.welderex.policy.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPolicyShowActivityTest {

    /**
     * setup() runs create through resume, so the WebView has been given its page before the
     * asserts read it.
     */
    private UserPolicyShowActivity open(int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPolicyShowActivity.class);
        intent.putExtra("extra_key_app_id", "12001");
        // 1001 opens the privacy policy and 1002 the user agreement, as the two tests below check.
        intent.putExtra("extra_key_page_type", pageType);
        return Robolectric.buildActivity(UserPolicyShowActivity.class, intent).setup().get();
    }

    @Test
    public void agreementPageShowsTheUserAgreement() {
        UserPolicyShowActivity activity = open(1002);
        WebView webView = (WebView) activity.findViewById(R.id.policy_webview);
        // Robolectric's WebView records the last URL it was asked to load; no page is fetched.
        assertEquals(UserPolicyShowActivity.USER_AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.policy_user_agreement),
                ((TextView) activity.findViewById(R.id.centerTitle)).getText().toString());
    }

    @Test
    public void privacyPageShowsThePrivacyPolicy() {
        WebView webView = (WebView) open(1001).findViewById(R.id.policy_webview);
        assertEquals(UserPolicyShowActivity.PRIVACY_POLICY_URL, shadowOf(webView).getLastLoadedUrl());
    }
}

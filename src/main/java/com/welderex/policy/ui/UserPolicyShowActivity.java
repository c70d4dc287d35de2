package com.welderex.policy.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

/**
 * Shows the privacy policy (page type 1001) or the user agreement (page type 1002) in a web view.
 */
public class UserPolicyShowActivity extends AppCompatActivity {
    /**
     * These are the values of the "extra_key_page_type" extra.
     */
    public static final int PAGE_PRIVACY_POLICY = 1001;
    public static final int PAGE_USER_AGREEMENT = 1002;

    static final String PRIVACY_POLICY_URL = "https://www.policy-site.example/foot/privacy.htm";
    static final String USER_AGREEMENT_URL = "https://www.policy-site.example/foot/agreement.htm";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_policy_show);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.centerTitle);
        webView = (WebView) findViewById(R.id.policy_webview);
        // A plain WebViewClient makes links open inside this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        // A missing or unknown page type shows the privacy policy.
        int pageType = getIntent().getIntExtra("extra_key_page_type", PAGE_PRIVACY_POLICY);
        if (pageType == PAGE_USER_AGREEMENT) {
            titleView.setText(R.string.policy_user_agreement);
            webView.loadUrl(USER_AGREEMENT_URL);
        } else {
            titleView.setText(R.string.policy_privacy);
            webView.loadUrl(PRIVACY_POLICY_URL);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

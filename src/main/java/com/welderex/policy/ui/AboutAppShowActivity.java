package com.welderex.policy.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import com.welderex.policy.api.WelderexUserPolicyApi;

/**
 * About page: the app's name and version, and the client id when one is given.
 */
public class AboutAppShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_show);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.centerTitle)).setText(R.string.policy_about_title);
        ((TextView) findViewById(R.id.about_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.policy_about_version,
                WelderexUserPolicyApi.getVersion(this)));
        TextView cidView = (TextView) findViewById(R.id.about_cid);
        // A missing or empty cid hides the row rather than showing a blank value.
        String cid = getIntent().getStringExtra("extra_key_cid");
        if (TextUtils.isEmpty(cid)) {
            cidView.setVisibility(View.GONE);
        } else {
            cidView.setText(getString(R.string.policy_about_cid, cid));
        }
    }
}

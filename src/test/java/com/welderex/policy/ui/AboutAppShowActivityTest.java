package com.welderex.policy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the app's own, so the app's start-up in its onCreate does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutAppShowActivityTest {

    @Test
    public void showsTheVersionAndNoCidWithoutOne() {
        AboutAppShowActivity activity = Robolectric.setupActivity(AboutAppShowActivity.class);
        String versionName = "1.0";
        assertEquals(activity.getString(R.string.policy_about_version, versionName),
                ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        // GONE, not INVISIBLE: the cid row takes no space when there is no cid.
        assertEquals(View.GONE, activity.findViewById(R.id.about_cid).getVisibility());
    }
}

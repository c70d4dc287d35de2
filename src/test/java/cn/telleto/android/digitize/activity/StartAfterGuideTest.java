package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import com.welderex.policy.ui.UserPolicyAgreeDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAfterGuideTest {

    /** Starts the launcher, agrees to the policy when asked and waits for the page it opens. */
    private Intent launch() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = start.getSupportFragmentManager()
                .findFragmentByTag(UserPolicyAgreeDialog.class.getSimpleName());
        if (dialog != null) {
            dialog.getView().findViewById(R.id.policy_agree).performClick();
        }
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(start).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void theGuideIsShownOnceThenTheTabsOpen() throws Exception {
        Intent first = launch();
        assertNotNull(first);
        assertEquals(UserGuidanceActivity.class.getName(), first.getComponent().getClassName());
        Robolectric.buildActivity(UserGuidanceActivity.class, first).setup();

        Intent second = launch();
        assertNotNull(second);
        assertEquals(BottomTabActivity.class.getName(), second.getComponent().getClassName());
    }
}

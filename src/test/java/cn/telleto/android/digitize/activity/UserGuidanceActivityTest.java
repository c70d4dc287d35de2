package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The end of the guide. Opened with showImage true, it hands over to the home tabs; opened with
 * false, it only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuidanceActivityTest {

    private UserGuidanceActivity open(boolean showImage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGuidanceActivity.class);
        intent.putExtra("showImage", showImage);
        return Robolectric.buildActivity(UserGuidanceActivity.class, intent).setup().get();
    }

    /** Goes to the last page and taps it. */
    private void tapLastPage(UserGuidanceActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.awesomepager);
        // Jumps to the last page without smooth scrolling, so it is laid out after one idle.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
                // Stops at the first page with a listener, so one tap starts at most one activity.
                return;
            }
        }
    }

    @Test
    public void firstRunGuideEndsOnTheHomeTabs() {
        UserGuidanceActivity activity = open(true);

        tapLastPage(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BottomTabActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("forHome", false));
        // FLAG_ACTIVITY_CLEAR_TOP is required: a tabs screen already running is reused and the
        // screens above it are closed.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideFromSettingsOnlyCloses() {
        UserGuidanceActivity activity = open(false);

        tapLastPage(activity);

        // Opened from settings, the guide starts nothing new and just finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}

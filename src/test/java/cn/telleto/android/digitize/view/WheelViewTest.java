package cn.telleto.android.digitize.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A slow one-item drag moves the wheel exactly one step and reports start, change and finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    /** Endless hour labels, as the reminder dialog uses. */
    private static class HourAdapter extends AbstractWheelTextAdapter {
        HourAdapter(Activity activity) {
            super(activity, -1, 0);
        }

        @Override
        public int getItemsCount() {
            // Integer.MAX_VALUE items make the wheel endless; labels repeat every 24 through index
            // % 24.
            return Integer.MAX_VALUE;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(index % 24);
        }
    }

    private final List<String> events = new ArrayList<String>();

    private void touch(View view, int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingOneItemUpTurnsToTheNextItem() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WheelView wheel = new WheelView(activity, null);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new HourAdapter(activity));
        // Integer.MAX_VALUE / 2 = 1073741823 leaves room to turn both ways; its label is
        // 1073741823 % 24 = 15.
        wheel.setCurrentItem(1073741823);
        wheel.addChangingListener(new WheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add("changed " + (newValue - oldValue));
            }
        });
        wheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollFinished(WheelView w) {
                events.add("finished");
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling runs layout, so the wheel has a height; with three visible items, one item is a
        // third of it.
        shadowOf(Looper.getMainLooper()).idle();
        int itemHeight = wheel.getHeight() / 3;

        long time = SystemClock.uptimeMillis();
        touch(wheel, MotionEvent.ACTION_DOWN, time, 200);
        // A slow drag, one pixel each 100 ms, so the release starts no fling.
        for (int i = 1; i <= itemHeight; i++) {
            touch(wheel, MotionEvent.ACTION_MOVE, time + 100 * i, 200 - i);
        }
        // Release exactly one item height above the down point, so the wheel settles one item
        // further on.
        touch(wheel, MotionEvent.ACTION_UP, time + 100 * (itemHeight + 1), 200 - itemHeight);
        // Let the wheel finish settling and report the end of the scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // Dragging up advances the index by one: 1073741823 + 1 = 1073741824.
        assertEquals(1073741824, wheel.getCurrentItem());
        // Listeners hear the start, one change of +1, then the finish, in that order.
        assertEquals("[started, changed 1, finished]", events.toString());
    }
}

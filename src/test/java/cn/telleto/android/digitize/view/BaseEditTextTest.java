package cn.telleto.android.digitize.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The right-end clear mark empties the field only when clearing is enabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseEditTextTest {

    /**
     * Taps one pixel inside the right padding edge, where the right compound drawable sits.
     */
    private void tapRightEnd(BaseEditText edit) {
        long now = SystemClock.uptimeMillis();
        float x = edit.getWidth() - edit.getPaddingRight() - 1;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0);
        edit.onTouchEvent(down);
        edit.onTouchEvent(up);
        // Obtained events come from a shared pool and go back once delivered.
        down.recycle();
        up.recycle();
    }

    /**
     * Without measure and layout the width is 0 and the tap point would be negative; here it is
     * 400 by 100 px.
     */
    private BaseEditText laidOut() {
        BaseEditText edit = new BaseEditText(RuntimeEnvironment.getApplication());
        edit.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 100);
        return edit;
    }

    @Test
    public void clearMarkEmptiesTheField() {
        BaseEditText edit = laidOut();
        edit.setClearEnabled(true);
        edit.setText("apple");

        tapRightEnd(edit);

        assertEquals("", edit.getText().toString());
    }

    @Test
    public void withClearingOffTheTextStays() {
        BaseEditText edit = laidOut();
        edit.setClearEnabled(false);
        edit.setText("apple");
        // With clearing off there is no right drawable (index 2), so the tap hits no mark.
        assertNull(edit.getCompoundDrawables()[2]);

        tapRightEnd(edit);

        assertEquals("apple", edit.getText().toString());
    }
}

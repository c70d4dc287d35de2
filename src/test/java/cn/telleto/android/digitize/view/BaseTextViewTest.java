package cn.telleto.android.digitize.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import cn.telleto.android.digitize.app.DigitizeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The special-code switch swaps the view's typeface without losing the original.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTextViewTest {

    @Test
    public void specialCodeSwitchesToTheSymbolTypefaceAndBack() {
        BaseTextView view = new BaseTextView(RuntimeEnvironment.getApplication());
        Typeface normal = view.getTypeface();
        // The symbol typeface is one instance held by the application, which is why assertSame can
        // compare it.
        Typeface symbol = DigitizeApplication.getInstance().getSymbolTypeface();
        assertNotNull(symbol);

        view.setSpecialCode(true);
        assertSame(symbol, view.getTypeface());

        view.setSpecialCode(false);
        // Switching off restores the exact typeface the view started with.
        assertSame(normal, view.getTypeface());
    }
}

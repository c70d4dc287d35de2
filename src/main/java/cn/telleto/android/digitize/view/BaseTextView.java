package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * TextView that switches between the application's symbol typeface and the typeface it was
 * created with.
 */
public class BaseTextView extends TextView {
	private Typeface normalTypeface;

	public BaseTextView(Context context) {
		super(context);
		// This is read right after super, so a typeface set in XML becomes the normal one; later
		// setTypeface calls are not recorded.
		normalTypeface = getTypeface();
	}

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalTypeface = getTypeface();
	}

	public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		normalTypeface = getTypeface();
	}

	/**
	 * true shows the symbol typeface; with none loaded, the normal typeface stays. false restores
	 * the normal typeface.
	 */
	public void setSpecialCode(boolean special) {
		Typeface typeface = null;
		if (special) {
			typeface = DigitizeApplication.getInstance().getSymbolTypeface();
		}
		// With no symbol typeface loaded, the normal one is set again.
		setTypeface(typeface != null ? typeface : normalTypeface);
	}
}

/*
 * A TextView that switches to the application's shared symbol typeface whenever it is built from
 * XML.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class SymbolTextView extends TextView {
	public SymbolTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	public SymbolTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}
	
	
	/**
	 * apply typeface to textview
	 */
	protected void applyTypeface()
	{
		Typeface typeface = DigitizeApplication.getInstance().getSymbolTypeface();
		// When the application has no symbol typeface, the view keeps the typeface from its style.
		if (typeface != null)
			setTypeface(typeface);
	}
}

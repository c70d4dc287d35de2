/*
 * A TextView for sequence numbers. Each of its three constructors applies a DictionaryStyle pixel
 * text size, a right padding and a dark text colour.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

public class SequenceNumberTextView extends TextView {

	public SequenceNumberTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}
	private void applyStyle()
	{
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DictionaryStyle.size16);
		// Only the right edge gets padding, size6 pixels, and any other padding from XML is
		// overwritten with 0.
		this.setPadding(0, 0, DictionaryStyle.size6, 0);
		this.setTextColor(DictionaryStyle.textDark);
	}
	
	public SequenceNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}
	
	public SequenceNumberTextView(Context context) {
		super(context);
		applyStyle();
	}
}

/*
 * A TextView that styles itself in every constructor with a pixel text size. Its colour, line
 * spacing and padding are chosen by the private style and paddingMode values.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

public class TitleTextView extends TextView {
	/**
	 * Nothing in this class changes style or paddingMode, so both are 0 when applyStyle runs and
	 * the style 0 branch is taken.
	 */
	private int style = 0;
	private int paddingMode = 0;

	public TitleTextView(Context context) {
		super(context);
		applyStyle();
	}
	private void applyStyle()
	{
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DictionaryStyle.size16);
		if(style==0){
			this.setTextColor(DictionaryStyle.borderGray);
			this.setLineSpacing(DictionaryStyle.size14, 0.80f);
			this.setPadding(0, DictionaryStyle.size6, 0, 0);
		}else if(style == 1)
		{
			this.setTextColor(DictionaryStyle.textDark);
		}else if(style == 2)
		{
			this.setTextColor(DictionaryStyle.borderGray);
			this.setLineSpacing(DictionaryStyle.size14, 0.80f);
			// paddingMode 0 uses a fixed 30-pixel top padding, -1 clears all padding, and any
			// other value uses size6.
			if(paddingMode == 0)
				this.setPadding(0, 30, 0, 0);
			else if(paddingMode == -1)
				this.setPadding(0, 0, 0, 0);
			else
				this.setPadding(0, DictionaryStyle.size6, 0, 0);
		}
	}

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}
}

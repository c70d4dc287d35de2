/*
 * A TextView that styles itself as a plan title in every constructor. It sets a pixel text size, a
 * fixed colour resource, tightened line spacing, and top and bottom padding, using DictionaryStyle
 * values.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class PlanTitleTextView extends TextView {
	public PlanTitleTextView(Context context) {
		super(context);
		applyStyle();
	}
	private void applyStyle()
	{
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DictionaryStyle.size20);
		this.setTextColor(this.getResources().getColor(R.color.font_323232));
		// Adds size14 pixels of extra line spacing but scales the line height by 0.80.
		this.setLineSpacing(DictionaryStyle.size14, 0.80f);
		this.setPadding(0, DictionaryStyle.size6, 0, DictionaryStyle.size3);
	}

	public PlanTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public PlanTitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}
}

/*
 * A TextView that always reports itself as focused, so focus-driven TextView behaviour such as
 * marquee scrolling keeps running without real focus.
 */
package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.telleto.android.digitize.tools.Logger;

public class ScrollAlwaysTextView extends TextView {

	public ScrollAlwaysTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ScrollAlwaysTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Only focus gains are passed to the superclass; a focus loss is ignored, so the view
		// keeps acting as focused.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Window focus losses are dropped as well, and any exception from the superclass is logged
		// instead of thrown.
		if (focused)
			try {
				super.onWindowFocusChanged(focused);
			} catch (Exception e) {
				Logger.error("TAG", e);
			}
	}
}

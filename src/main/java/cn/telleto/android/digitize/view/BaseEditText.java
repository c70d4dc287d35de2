package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear mark at its right end: while clearing is enabled and there is text, a tap
 * on the mark empties the field.
 */
public class BaseEditText extends EditText {
	private boolean clearEnabled = false;
	private Drawable clearDrawable;

	public BaseEditText(Context context) {
		super(context);
		init();
	}

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// Bounds are needed because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
		// draws nothing without them.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The mark is updated after every change, setText("") included, so it disappears
				// once the field is cleared.
				updateClearMark();
			}
		});
	}

	public void setClearEnabled(boolean enabled) {
		clearEnabled = enabled;
		updateClearMark();
	}

	private void updateClearMark() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = clearEnabled && length() > 0 ? clearDrawable : null;
		// Left, top and bottom drawables are kept; any right drawable is replaced by the mark or
		// removed.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is checked; the hit area is the mark's width inside the right padding,
		// at any height.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
			setText("");
			// The release is consumed, so super never receives it for this tap.
			return true;
		}
		return super.onTouchEvent(event);
	}
}

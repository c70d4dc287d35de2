package cn.telleto.android.digitize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * Body text of a word entry. Style 0 is plain entry text, style 1 an example line.
 */
public class ContentTextView extends TextView {
	private int style = 0;
	private int type = 0;
	private String imageName;
	private String imagePath;
	private String word;

	public ContentTextView(Context context) {
		super(context);
		applyStyle();
	}

	/**
	 * style is set before applyStyle; the other constructors keep style 0.
	 */
	public ContentTextView(Context context, int style) {
		super(context);
		this.style = style;
		applyStyle();
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	private void applyStyle() {
		if (style == 1) {
			// DictionaryStyle sizes are taken as pixels, so they are not scaled again.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, DictionaryStyle.size14);
			setTextColor(DictionaryStyle.darkGray);
			setPadding(0, DictionaryStyle.size6, 0, 0);
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, DictionaryStyle.size16);
			setTextColor(DictionaryStyle.textDark);
		}
		// size4 is added between lines, while the multiplier 1.0 keeps the normal line height.
		setLineSpacing(DictionaryStyle.size4, 1.0f);
	}

	/**
	 * 2 marks a long image; anything else is text.
	 */
	public int getType() {
		return type;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getWord() {
		return word;
	}
}

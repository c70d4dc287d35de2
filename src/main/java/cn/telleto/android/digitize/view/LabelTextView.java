package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;

/**
 * Tab label of one sense of a word. It shows its number (or its title while it has none) and is
 * drawn in the chosen or the plain colours.
 */
public class LabelTextView extends TextView {
	private static final int CHOSEN_BG = Color.parseColor("#00b8dc");
	private static final int NORMAL_BG = Color.parseColor("#eeeeee");

	private int index;
	private boolean chosen;
	private Object data;
	private String word;
	private String type;

	public LabelTextView(Context context, String title, int index, boolean chosen) {
		super(context);
		this.index = index;
		setText(title);
		setGravity(Gravity.CENTER);
		// The size is applied as raw pixels, not scaled again as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, DictionaryStyle.size14);
		setPadding(DictionaryStyle.size10, DictionaryStyle.size4, DictionaryStyle.size10, DictionaryStyle.size4);
		// setChosen also sets both colours, so the label starts with the right ones.
		setChosen(chosen);
	}

	/**
	 * This replaces the title text, and the title is not kept.
	 */
	public void setNumber(String number) {
		setText(number);
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
		setBackgroundColor(chosen ? CHOSEN_BG : NORMAL_BG);
		setTextColor(chosen ? DictionaryStyle.white : DictionaryStyle.textDark);
	}

	public boolean isChosen() {
		return chosen;
	}

	public int getIndex() {
		return index;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setType(String type) {
		this.type = type;
	}
}

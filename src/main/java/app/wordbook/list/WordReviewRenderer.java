/*
 * Fills two caller-supplied layouts with a review card for one memo word. The title and one
 * inflated row per pronunciation go into the linear container, and the entry's location text goes
 * into the centered definition area. setContainers must be called before show, and
 * setClickListener before show if the sound images are to get the listener. show clears both
 * layouts and redraws them from the word's entry: a null word leaves them untouched, and a null
 * entry leaves them empty.
 */
package app.wordbook.list;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telleto.android.digitize.dictionary.DictionaryStyle;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.ContentInfo;
import cn.telleto.android.digitize.memo.ItemDetail;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PlanTitleTextView;
import cn.telleto.android.digitize.view.SymbolTextView;

import java.util.List;

public class WordReviewRenderer {
	private Activity activity = null;
	private LinearLayout container;
	private LayoutInflater inflater;
	private RelativeLayout definitionContainer;
	private View.OnClickListener clickListener;
	/**
	 * Static, so the last word shown by any renderer instance is the one addDefinition checks.
	 */
	private static MemoWord current;

	public WordReviewRenderer(Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	/**
	 * An empty or null key adds nothing; otherwise one title view, centered horizontally, is
	 * appended.
	 */
	private void addTitle(String key) {
		if (StringTool.isEmptyString(key)) {
			return;
		}
		{
			TextView v = new PlanTitleTextView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			v.setText(key);
			container.addView(v, lp);
		}
	}

	/**
	 * Adds one row per non-null item. Every row's sound image gets position 0 and the same name,
	 * url and click listener from the entry, differing only in local path and title.
	 */
	private void addPronunciations(ContentInfo entry) {
		List<ItemDetail> pronList = entry.getEntries();
		if (StringTool.isListEmpty(pronList)) {
			return;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		for (ItemDetail item : pronList) {
			if (item == null) {
				continue;
			}
			RelativeLayout pronRoot = (RelativeLayout) inflater.inflate(
					R.layout.word_review_pron_item, null);
			MyImageView pronImage = (MyImageView) pronRoot
					.findViewById(R.id.sound_image);
			TextView langText = (TextView) pronRoot.findViewById(R.id.lang_text);
			SymbolTextView symbolText = (SymbolTextView) pronRoot
					.findViewById(R.id.symbol_text);

			pronImage.setPosition(0);
			pronImage.setName(entry.getTitle());
			pronImage.setUrl(entry.getKey());
			pronImage.setLocalPath(item.getThumbUrl());
			pronImage.setTitle(item.getLabel());
			pronImage.setOnClickListener(clickListener);
			langText.setText(StringTool.getLanguageChar(item.getLabel()));
			symbolText.setText("");
			// Text that already holds both brackets is shown as it is; any other non-empty value
			// is passed as the argument of the word_review_symbol format string.
			if (!StringTool.isEmptyString(item.getIconUrl())) {
				if (item.getIconUrl().contains("[")
						&& item.getIconUrl().contains("]")) {
					symbolText.setText(item.getIconUrl());
				} else {
					symbolText.setText(String.format(
							activity.getString(R.string.word_review_symbol),
							item.getIconUrl()));
				}
			}

			// Padding of size5 above and below each row spaces the rows apart.
			int size5 = DictionaryStyle.size5;

			pronRoot.setPadding(0, size5, 0, size5);
			container.addView(pronRoot, lp);
		}
	}

	/**
	 * Replaces whatever is in the definition area with a single inflated view showing the entry's
	 * location text, centered in its parent.
	 */
	private void addDefinition(ContentInfo entry) {
		if (current == null) {
			return;
		}
		definitionContainer.removeAllViews();
		View view = inflater.inflate(R.layout.word_review_define_item, null);
		TextView definition = (TextView) view
				.findViewById(R.id.word_detail_text);
		definition.setText(entry.getLocation());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		definitionContainer.addView(view, lp);
	}

	private void renderEntry(ContentInfo entry) {
		addTitle(entry.getCode());
		addPronunciations(entry);
	}

	public void setContainers(LinearLayout container,
			RelativeLayout definitionContainer) {
		this.container = container;
		this.definitionContainer = definitionContainer;
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Assigns the static current word before the null check, so a null call still clears the
	 * shared current word.
	 */
	public void show(MemoWord w) {

		this.current = w;
		if (current == null) {
			return;
		}
		// 显示拼音和记忆单词
		container.removeAllViews();
		definitionContainer.removeAllViews();
		// The title and pronunciations go in first, then the definition; with no entry both
		// layouts stay empty.
		ContentInfo entry = current.getEntry();
		if (entry != null) {
			renderEntry(entry);
			addDefinition(entry);
		}

	}
}

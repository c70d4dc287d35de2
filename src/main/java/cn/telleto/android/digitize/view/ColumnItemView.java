package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal strip of pronunciation items, one fixed-width cell each, with the selected cell
 * highlighted.
 */
public class ColumnItemView extends HorizontalScrollView {
	private static final int SELECTED_COLOR = Color.parseColor("#00b8dc");
	private static final int NORMAL_COLOR = Color.parseColor("#323232");

	public interface OnItemClickListener {
		void onItemClick(View view, PronTrainItem item, int position);
	}

	private LinearLayout itemsLayout;
	private int itemWidth = 0;
	private OnItemClickListener listener;

	public ColumnItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Call this before setItems; cells already added keep their width, and the default 0 gives
	 * zero-width cells.
	 */
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItems(final List<PronTrainItem> items) {
		// Old cells are dropped, and the selection with them; call setSelectedItem again.
		itemsLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final PronTrainItem item = items.get(i);
			final int position = i;
			TextView cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setText(item.getWord() + "\n" + item.getPronunciation());
			cell.setTextColor(NORMAL_COLOR);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection changes before the listener runs, so the listener sees the new
					// state.
					setSelectedItem(position);
					if (listener != null) {
						listener.onItemClick(v, item, position);
					}
				}
			});
			itemsLayout.addView(cell, new LinearLayout.LayoutParams(itemWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setSelectedItem(int position) {
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			// The cast holds because setItems adds only TextViews.
			TextView cell = (TextView) itemsLayout.getChildAt(i);
			// A position outside the list leaves every cell unselected.
			cell.setSelected(i == position);
			cell.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	/**
	 * Scrolls the strip from the cell at index from to the cell at index to.
	 */
	public void scrollItems(int from, int to) {
		// This jumps to from at once, then animates to to; with itemWidth 100, from 2 to 5 goes
		// from 200 to 500. Both rely on equal cell widths.
		scrollTo(from * itemWidth, 0);
		smoothScrollTo(to * itemWidth, 0);
	}
}

/*
 * Base wheel adapter that turns item indexes into text views: subclasses supply getItemText, and
 * getItemView creates or reuses a view, finds its TextView and sets the label. The resource ID
 * given to createItemView picks the kind of view: -1 builds a TextView in code, 0 gives no view,
 * and any other value inflates that layout. Default styling from configureTextView is applied only
 * to the code-built views.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends ObservableAdapter {

	private int textColor = 0xFF101010;

	/**
	 * Passed to TextView.setTextSize(float), which reads the value in scaled pixels (sp).
	 */
	private int textSize = 24;

	protected Context context;
	
	protected LayoutInflater inflater;

	/**
	 * Not assigned in the constructor, so it stays 0 and getEmptyView yields null unless a
	 * subclass sets it.
	 */
	protected int emptyResId;

	protected int itemResId;
	
	protected int textResId;
	
	protected AbstractWheelTextAdapter(Context context, int itemResId, int textResId) {
		this.context = context;
		this.itemResId = itemResId;
		this.textResId = textResId;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * With textResId 0 the item view itself must be a TextView; otherwise the field is looked up
	 * by ID. A match of the wrong class raises IllegalStateException, while no match, or a
	 * non-TextView root with ID 0, yields null.
	 */
	private TextView getTextView(View view, int textResId) {
		TextView text = null;
		try {
			if (textResId == 0) {
				if (view instanceof TextView) {
					text = (TextView) view;
				}
			} else {
				if (textResId != 0) {
					text = (TextView) view.findViewById(textResId);
				}
			}
		} catch (ClassCastException e) {
			throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}
		return text;
	}
	
	/**
	 * Inflates with attachToRoot false, so the inflated view is returned without being attached to
	 * parent.
	 */
	private View createItemView(int itemResId, ViewGroup parent) {
        switch (itemResId) {
            case -1:
                return new TextView(context);
            case 0:
                return null;
            default:
                return inflater.inflate(itemResId, parent, false);
        }
    }

	@Override
	public View getEmptyView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createItemView(emptyResId, parent);
        }
        if (emptyResId == -1 && view instanceof TextView) {
            configureTextView((TextView) view);
        }
        return view;
	}

	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		// An index outside 0..getItemsCount()-1 returns null rather than a view.
		if (index >= 0 && index < getItemsCount()) {
            View view = convertView;
            if (view == null) {
                view = createItemView(itemResId, parent);
            }
			TextView text = getTextView(view, textResId);
			if (text != null) {
                CharSequence label = getItemText(index);
				// A null label becomes an empty string, so a reused convertView does not keep the
				// previous item's text.
				if (label == null) {
					label = "";
				}
				text.setText(label);
                if (itemResId == -1) {
				    configureTextView(text);
                }
			}
			return view;
		}
        return null;
	}

	protected abstract CharSequence getItemText(int index);

	protected void configureTextView(TextView text) {
		text.setTextColor(textColor);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(textSize);
		text.setLines(1);
		text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
}

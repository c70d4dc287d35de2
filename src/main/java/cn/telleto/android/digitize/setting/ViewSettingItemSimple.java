/*
 * A settings row that inflates a title, a "new" badge and message text, configured by the same
 * settingItem attributes as the complex row. The constructor reads the attributes before init
 * builds the view, and the badge stays hidden until setNewBadgeVisible(true).
 */
package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StyleableIds;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class ViewSettingItemSimple extends LinearLayout {
    private LinearLayout.LayoutParams layoutParams;
    private boolean bottomLineHidden;
    private String title;

    private View newBadge;
    private TextView messageText;

    public ViewSettingItemSimple(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        layoutParams = generateLayoutParams(attributeSet);
        // Index 0 hides the bottom line and index 4 is the title; a title that is not set comes
        // back null and the title shows empty.
        TypedArray a = context.obtainStyledAttributes(attributeSet, StyleableIds.settingItem);
        bottomLineHidden = a.getBoolean(0, false);
        title = a.getString(4);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.setting_item_simple, null);
        // The inflated child takes the layout params this view was given in XML.
        this.addView(mView, layoutParams);

        TextView titleTextView = (TextView) mView.findViewById(R.id.setting_item_simple_title);
        titleTextView.setText(title);

        newBadge =  mView.findViewById(R.id.setting_item_simple_new);
        messageText = (TextView) mView.findViewById(R.id.setting_item_simple_msg);

        newBadge.setVisibility(View.GONE);

        // The bottom line is looked up only when it must be hidden.
        if (bottomLineHidden) {
            View bottomLine = mView.findViewById(R.id.setting_item_simple_bottom_line);
            bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
     */
    public void setNewBadgeVisible(boolean visible) {
        if (visible) {
            newBadge.setVisibility(View.VISIBLE);
        }
        else {
            newBadge.setVisibility(View.GONE);
        }
    }
}

/*
 * A settings row configured from XML attributes: it inflates a layout holding a title, a "new"
 * badge, detail text and a SlipButton. The constructor reads the attributes first and then calls
 * init, which depends on those fields. Switch changes made by touch are passed to whatever
 * listener is stored in changeListener at that moment, so the listener can be set after
 * construction. setChecked changes the switch without notifying that listener.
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

public class ViewSettingItemComplex extends LinearLayout {
    private LinearLayout.LayoutParams layoutParams;
    private boolean bottomLineHidden;
    private String title;
    private boolean defaultChecked;

    private SlipButton slipButton;
    private View newBadge;
    private TextView detailText;

    private SlipButton.OnChangedListener changeListener;

    public ViewSettingItemComplex(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Reuses the layout attributes given to this view in XML for the inflated child.
        layoutParams = generateLayoutParams(attributeSet);
        // Attributes are read by index into StyleableIds.settingItem: 0 hides the bottom line, 4
        // is the title and 1 is the initial check state, so these indices must match that array's
        // order.
        TypedArray a = context.obtainStyledAttributes(attributeSet, StyleableIds.settingItem);
        bottomLineHidden = a.getBoolean(0, false);
        title = a.getString(4);
        defaultChecked = a.getBoolean(1, false);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added with the params taken from XML.
        View mView = inflater.inflate(R.layout.setting_item_complex, null);
        this.addView(mView, layoutParams);

        TextView titleTextView = (TextView) mView.findViewById(R.id.setting_item_complex_title);
        titleTextView.setText(title);

        newBadge = mView.findViewById(R.id.setting_item_complex_new);
        detailText = (TextView) mView.findViewById(R.id.setting_item_complex_detail);
        slipButton = (SlipButton) mView.findViewById(R.id.setting_item_complex_slip_button);

        // The badge starts hidden.
        newBadge.setVisibility(View.GONE);

        if (bottomLineHidden) {
            View bottomLine = mView.findViewById(R.id.setting_item_complex_bottom_line);
            bottomLine.setVisibility(View.GONE);
        }

        // Goes through SlipButton.setChecked, so the first draw shows the initial state without
        // firing any listener.
        if (defaultChecked) {
            slipButton.setChecked(true);
        }
        else {
            slipButton.setChecked(false);
        }

        slipButton.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean statu) {
                // A null check lets the row work with no listener set.
                if (changeListener != null) {
                    changeListener.onChanged(statu);
                }
            }
        });
    }

    public void setOnChangedListener(SlipButton.OnChangedListener listener) {
        changeListener = listener;
    }

    /**
     * Change made from code; changeListener is not called.
     */
    public void setChecked(boolean check) {
        slipButton.setChecked(check);
    }
}

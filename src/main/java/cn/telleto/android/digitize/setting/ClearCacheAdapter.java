/*
 * Feeds a list with the clear-cache choices read from the setting_clear_cashe_entry string array,
 * one row per entry. Rows are inflated once and reused through a ViewHolder stored in the row's
 * tag. Each getView call sets the text and picks a check drawable by comparing the position with
 * selectedCacheIndex. Because the selection is read only when a row is bound, the mark moves only
 * when rows are bound again.
 */
package cn.telleto.android.digitize.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.activity.SettingActivity;
import cn.telleto.android.digitize.fragment.BaseFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class ClearCacheAdapter extends BaseAdapter {
    private BaseFragment fragment;
    private String[] items;

    public ClearCacheAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        items = fragment.getResources().getStringArray(R.array.setting_clear_cashe_entry);
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        if (items != null) return items.length; else return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return a new placeholder Object instead of throwing.
        if (items != null && position < items.length) {
            return items[position];
        }
        else {
            return new Object();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items != null && position < items.length) {
            ViewHolder viewHolder;
            View rowView = convertView;
            // convertView is null the first time a row is built, so the layout is inflated and
            // both child views are cached in the tag; reused rows skip findViewById.
            if (rowView == null) {
                viewHolder = new ViewHolder();
                rowView = View.inflate(fragment.getContext(), R.layout.clear_cache_list_item, null);
                viewHolder.textView = (TextView) rowView.findViewById(R.id.clear_cache_list_item_text);
                viewHolder.checkImage =(ImageView) rowView.findViewById(R.id.clear_cache_list_item_check);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)rowView.getTag();
            }

            SettingActivity settingActivity = (SettingActivity)fragment;
            // With selectedCacheIndex 2, for example, row 2 gets list_choose_p and rows 0 and 1
            // get list_choose_n, so a reused row always has its old mark overwritten.
            if (settingActivity.selectedCacheIndex == position) {
                viewHolder.checkImage.setBackgroundResource(R.drawable.list_choose_p);
            } else {
                viewHolder.checkImage.setBackgroundResource(R.drawable.list_choose_n);
            }

            viewHolder.textView.setText(items[position]);
            return rowView;
        }
        // Reached only for positions outside the array; the recycled view is returned untouched
        // and may be null.
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
        public ImageView checkImage;
    }
}

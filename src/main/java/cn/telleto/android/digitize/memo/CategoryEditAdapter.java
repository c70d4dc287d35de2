/*
 * Adapts memo categories for an edit list in which each row has a delete checkbox, a rename
 * button, the name and the memo count. Both controls carry the row position as their tag and share
 * the one listener given to the constructor, so that listener reads the tag to find the row.
 * Unlike CategoryAdapter, setCategories keeps the list exactly as given.
 */
package cn.telleto.android.digitize.memo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.util.List;

public class CategoryEditAdapter extends BaseAdapter {
    private Context context;
    private List<MemoCategory> categories;
    private android.view.View.OnClickListener clickListener;

    public CategoryEditAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;
        this.categories = null;
    }

    public void setCategories(List<MemoCategory> categories) {
        this.categories = categories;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        if (this.categories != null) {
            return this.categories.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.categories != null && position < this.categories.size()) {
            return this.categories.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EditViewHolder holder = null;
        if (this.categories != null && position < this.categories.size()) {
            final MemoCategory category = this.categories.get(position);

            // Inflates a new row when there is nothing to recycle or the recycled view is not an
            // edit row, and stores the holder in its tag for later reuse.
            if (convertView == null || convertView.getId() != R.id.categoryEditItem) {
                convertView = View.inflate(this.context, R.layout.category_edit_item, null);
                holder = new EditViewHolder();
                holder.deleteBox = (CheckBox) convertView.findViewById(R.id.categoryDelte);
                holder.renameButton = (Button) convertView.findViewById(R.id.renameCategroy);
                holder.nameView = (TextView) convertView.findViewById(R.id.categoryNameTV);
                holder.numView = (TextView) convertView.findViewById(R.id.categoryNumTV);
                convertView.setTag(holder);
            }
            else{
                holder = (EditViewHolder) convertView.getTag();
            }
            // The tick is set from the model on every bind, so a recycled row does not keep the
            // previous row's state.
            holder.deleteBox.setChecked(category.getChecked());
            // Tags and listeners are set again on every bind because a recycled row may have held
            // another position.
            holder.deleteBox.setTag(position);
            holder.deleteBox.setOnClickListener(clickListener);
            holder.renameButton.setTag(position);
            holder.renameButton.setOnClickListener(clickListener);
            holder.nameView.setText(category.getName());
            holder.numView.setText(this.context.getString(R.string.word_num_before) + category.getMemoCount());
        }
        // For an out-of-range position the passed convertView is returned as is.
        return convertView;
    }

    public class EditViewHolder{
        public CheckBox deleteBox ;
        public Button renameButton ;
        public TextView nameView;
        public TextView numView;
   }
}

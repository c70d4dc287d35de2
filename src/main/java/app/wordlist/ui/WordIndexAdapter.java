/*
 * Shows a vertical index of words from a WordListCursor in upper case, with the cursor's current
 * index drawn as the selected row. The selected row gets a highlighted background, the selected
 * text style and an arrow. Other rows get the normal style and a separator line, and the row
 * directly above the selection also shows its line.
 */
package app.wordlist.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.wordbook.list.WordListCursor;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.view.BaseTextView;

public class WordIndexAdapter extends BaseAdapter {
    private Context context = null;
    private WordListCursor wordBook = null;

    public WordIndexAdapter(Context context) {
        super();

        this.context = context;
    }

    /**
     * 设置数据
     *
     * @param wordBook
     */
    public void setWordBook(WordListCursor wordBook) {
        this.wordBook = wordBook;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Without a cursor the count is zero, so the list never calls getView.
        return (wordBook != null ? wordBook.getSize() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object; getView reads each word straight from the cursor by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.word_index_item,
                    null);

            holder = new IndexHolder();
            holder.text = (BaseTextView) convertView
                    .findViewById(R.id.index_text);
            holder.line = (ImageView) convertView
                    .findViewById(R.id.index_line);
            holder.arrow = (ImageView) convertView
                    .findViewById(R.id.index_arrow);

            convertView.setTag(holder);
        } else {
            holder = (IndexHolder) convertView.getTag();
        }

        // getView is only called for positions below getCount(), which is zero when no cursor is
        // set, so wordBook is not null here. toUpperCase uses the device's default locale.
        holder.text.setSpecialCode(true);
        holder.text.setText(wordBook.getWordAt(position).toUpperCase());

        // 设置样式
        if (position == wordBook.getIndex()) {
            // 有箭头 无横线
            holder.text.setBackgroundResource(R.drawable.word_index_text_bg);
            holder.text.setTextAppearance(context,
                    R.style.word_index_selected_style);
            holder.line.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setBackgroundResource(R.drawable.word_index_arrow);
        } else {
            // 无箭头 有横线
            holder.text.setBackgroundResource(R.drawable.word_index_normal);
            holder.text.setTextAppearance(context,
                    R.style.word_index_normal_style);
            // INVISIBLE keeps the arrow's space in normal rows, while GONE would remove it from
            // the layout.
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        }

        // 选中项的上一项显示横线
        if (position == wordBook.getIndex() - 1) {
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class IndexHolder {
        public BaseTextView text;
        public ImageView line;
        public ImageView arrow;
    }
}

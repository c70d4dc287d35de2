/*
 * Lists the words of a WordListCursor, each row showing the word text, an intro line and a
 * familiarity icon. getCount uses the cursor's key count and getItem returns the memo at each
 * position. The intro appears only once the cursor reports it is finished or the row is marked;
 * otherwise it is blanked. The familiarity icon comes from the count the cursor keeps for each
 * position.
 */
package app.wordlist.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.wordbook.list.WordListCursor;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;

public class WordIntroAdapter extends BaseAdapter {
    private Context context = null;
    private WordListCursor wordBook = null;
    private View.OnClickListener listener = null;

    public WordIntroAdapter(Context context, View.OnClickListener listener) {
        super();

        this.context = context;
        this.listener = listener;
    }

    /**
     * 设置数据
     *
     * @param wordBook
     */
    public void setWordBook(WordListCursor wordBook) {
        // Passing null empties the list, since getCount then returns zero. notifyDataSetChanged
        // makes the list redraw with the new cursor.
        this.wordBook = wordBook;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (wordBook != null ? wordBook.getKeyCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        // With no cursor set this returns null, and getView then returns the row without filling
        // it.
        return (wordBook != null ? wordBook.getMemoAt(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntroHolder holder = null;

        // Rows are inflated once and recycled through the IntroHolder in the tag, so every text
        // and icon must be set on each bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.word_intro_item, null);

            holder = new IntroHolder();
            holder.wordText = (BaseTextView) convertView
                    .findViewById(R.id.text_word);
            holder.introText = (BaseTextView) convertView
                    .findViewById(R.id.text_intro);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.text_status);
            holder.familiarIcon = (ImageView) convertView
                    .findViewById(R.id.text_familiar);

            convertView.setTag(holder);
        } else {
            holder = (IntroHolder) convertView.getTag();
        }

        MemoWord word = (MemoWord) getItem(position);
        if (word != null) {
            // 对单词和介绍赋值
            holder.wordText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
            holder.wordText
                    .setText(Html.fromHtml(DigitizeTool.handlerTag(word.getDefinition())));

            // 是标识单词或已完成记忆游戏,则显示介绍
            if (wordBook.isFinished() || wordBook.isMarkedAt(position)) {
                // The intro view gets the opposite special-code flag from the word text for the
                // same key.
                holder.introText
                        .setSpecialCode(!StringTool.isSpecialCode(word.getKey()));
                String intro = DigitizeTool.handlerTag(word.getMoreDefine());
                holder.introText.setText(Html.fromHtml(intro));
            } else {
                // Blanking is needed because a recycled row would otherwise still show the intro
                // of the word it held before.
                holder.introText.setText("");
            }

            // 设置熟悉度图片
            int familiar = wordBook.getWordCount(position);
            switch (familiar) {
                case 1:
                    holder.familiarIcon
                            .setBackgroundResource(R.drawable.familiar01);
                    break;
                case 2:
                    holder.familiarIcon
                            .setBackgroundResource(R.drawable.familiar02);
                    break;
                case 3:
                    holder.familiarIcon
                            .setBackgroundResource(R.drawable.familiar03);
                    break;
                case 4:
                    holder.familiarIcon
                            .setBackgroundResource(R.drawable.familiar04);
                    break;
                case 5:
                    holder.familiarIcon
                            .setBackgroundResource(R.drawable.familiar05);
                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Caches one row's child views so they are found only once per inflated view.
     */
    class IntroHolder {
        public BaseTextView wordText;
        public BaseTextView introText;
        public ImageView statusIcon;
        public ImageView familiarIcon;
    }
}

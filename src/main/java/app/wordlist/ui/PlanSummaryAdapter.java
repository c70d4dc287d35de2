/*
 * Feeds a list view with one row per word of a WordBookList, using the word_plan_item layout that
 * has both a group-header area and a body area. This adapter always hides the header area.
 * setSummary swaps in the data and asks the list to redraw, while getCount and getItem read
 * straight through to the list, so the adapter keeps no copy of the words. getView inflates or
 * recycles a row and caches its child views in a SummaryHolder stored as the view's tag. It then
 * fills in the word text, intro text, marked-state icon, familiarity icon and, when tracking is
 * on, a star level icon. Taps on the marked-state icon go to the listener given to the
 * constructor.
 */
package app.wordlist.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.settings.AppSettings;
import app.wordbook.list.WordBookList;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;

public class PlanSummaryAdapter extends BaseAdapter {
    private Context context = null;
    private WordBookList summary = null;
    private View.OnClickListener listener = null;

    public PlanSummaryAdapter(Context context, View.OnClickListener listener) {
        super();

        this.context = context;
        this.listener = listener;
    }

    /**
     * 设置数据
     *
     * @param summary
     */
    public void setSummary(WordBookList summary) {
        // A null summary is accepted: getCount then reports zero rows and getItem returns null, so
        // the list shows empty. notifyDataSetChanged makes the attached list query getCount and
        // getView again; without it the rows keep showing the old data.
        this.summary = summary;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (summary != null ? summary.getCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        // The position goes straight to the list with no range check here, so it must be below
        // getCount().
        return (summary != null ? summary.getWordAt(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they are not tied to a particular word and change when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SummaryHolder holder = null;

        // Inflation and the findViewById lookups run once per new row. Recycled rows reuse the
        // holder kept in the view tag, so every field set below must be set again on each call, or
        // it keeps the previous row's value.
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.word_plan_item, null);

            holder = new SummaryHolder();
            holder.head = convertView.findViewById(R.id.word_plan_item_head);
            holder.headText = (TextView) convertView
                    .findViewById(R.id.word_plan_head_text);
            holder.body = convertView.findViewById(R.id.word_plan_item_body);
            holder.wordText = (BaseTextView) convertView
                    .findViewById(R.id.text_word);
            holder.introText = (BaseTextView) convertView
                    .findViewById(R.id.text_intro);
            holder.levelIcon = (ImageView) convertView
                    .findViewById(R.id.img_level);
            holder.planIcon = (ImageView) convertView
                    .findViewById(R.id.img_is_plan);
            holder.familiarIcon = (ImageView) convertView
                    .findViewById(R.id.text_familiar);

            convertView.setTag(holder);
        } else {
            holder = (SummaryHolder) convertView.getTag();
        }

        MemoWord word = (MemoWord) getItem(position);
        // A null word leaves the row untouched, so a recycled view still shows whatever it last
        // displayed.
        if (word != null) {
            // This adapter has no group headers, so the header part is always hidden and the body
            // always shown.
            holder.head.setVisibility(View.GONE);
            holder.body.setVisibility(View.VISIBLE);
            // 设置是否词单图标
            holder.planIcon.setOnClickListener(listener);
            // The position tag lets the shared click listener tell which row's icon was tapped. It
            // is reset on each bind because the same icon view moves between positions.
            holder.planIcon.setTag(position);
            // The icon is drawn in its selected state when the summary reports this position as
            // marked.
            holder.planIcon.setSelected(summary.isMarked(position));;
            // 设置单词 中文 小概念
            holder.wordText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
            // The intro text gets the opposite special-code flag from the word text, so exactly
            // one of the two views is in that mode for any key.
            holder.introText.setSpecialCode(!StringTool.isSpecialCode(word.getKey()));
            // Both definition strings pass through DigitizeTool.handlerTag and then Html.fromHtml,
            // so they are displayed as formatted markup rather than raw text.
            holder.wordText.setText(Html.fromHtml(DigitizeTool
                    .handlerTag(word.getDefinition())));
            holder.introText.setText(Html.fromHtml(DigitizeTool
                    .handlerTag(word.getMoreDefine())));
            // 设置熟悉度
            int familiar = summary.getPageSize();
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
                // Any other value leaves the background as it was, so a recycled row keeps the
                // icon from its previous use.
                default:
                    break;
            }
            // 设置单词内容级别图标
            if (AppSettings.trackingEnabled) {
                holder.levelIcon.setVisibility(View.VISIBLE);

                // The word's type picks one of five star drawables; for example, type 3 gives
                // word_star3. Other types leave the current background.
                switch (word.getType()) {
                    case 1:
                        holder.levelIcon
                                .setBackgroundResource(R.drawable.word_star1);
                        break;
                    case 2:
                        holder.levelIcon
                                .setBackgroundResource(R.drawable.word_star2);
                        break;
                    case 3:
                        holder.levelIcon
                                .setBackgroundResource(R.drawable.word_star3);
                        break;
                    case 4:
                        holder.levelIcon
                                .setBackgroundResource(R.drawable.word_star4);
                        break;
                    case 5:
                        holder.levelIcon
                                .setBackgroundResource(R.drawable.word_star5);
                        break;
                    default:
                        break;
                }
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds one row's child views so getView finds them only once per inflated view.
     */
    class SummaryHolder {
        public BaseTextView wordText;
        public BaseTextView introText;
        public ImageView levelIcon;
        public ImageView planIcon;
        public ImageView familiarIcon;
        private View head = null;
        private TextView headText = null;
        private View body = null;
    }
}

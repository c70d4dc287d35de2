/*
 * Binds a FamiliarWordList to rows that are either group headers or word entries with a sound
 * image. setReadyPlan stores the list together with its word-to-level map, getCount uses the
 * visible count, and getItem reads words by position. For a word row, getView sets the word text,
 * gives the sound image the word key and the shared listener, and writes a familiarity level from
 * the map into the MemoWord. It then picks the familiarity and star icons. Header rows show only
 * the group text and hide the body.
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
import app.wordbook.list.FamiliarWordList;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.MyImageView;

import java.util.Map;

/**
 * 待记单词列表数据适配器
 *
 */
public class ReadyPlanAdapter extends BaseAdapter {
    private Context context = null;
    private FamiliarWordList readyPlan = null;
    /**
     * Maps a word key to its familiarity level and is taken from the plan in setReadyPlan. Keys
     * not found here are treated as level 1.
     */
    private Map<String, Integer> wordLevels = null;
    private View.OnClickListener listener = null;

    public ReadyPlanAdapter(Context context, View.OnClickListener listener) {
        super();

        this.context = context;
        this.listener = listener;
    }

    /**
     * 设置数据
     *
     * @param plan
     */
    public void setReadyPlan(FamiliarWordList plan) {
        // plan must not be null, because getLevels is called on it right away; this method cannot
        // be used to clear the list.
        this.readyPlan = plan;
        this.wordLevels = plan.getLevels();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Positions are bounded by the visible count rather than the full size, so getWordAt must
        // accept every index from 0 up to getVisibleCount() minus 1.
        return (readyPlan != null ? readyPlan.getVisibleCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        // With no plan set this returns null, and getView then returns the row without filling it.
        return (readyPlan != null ? readyPlan.getWordAt(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReadyHolder holder = null;

        // Views are inflated once and recycled with their ReadyHolder in the tag. Header rows and
        // word rows share one layout, so every bind must set the visibility of both the head and
        // the body.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.word_ready_plan_item,
                    null);

            holder = new ReadyHolder();
            holder.head = convertView.findViewById(R.id.word_plan_item_head);
            holder.headText = (TextView) convertView
                    .findViewById(R.id.word_plan_head_text);
            holder.body = convertView.findViewById(R.id.word_plan_item_body);
            holder.soundImage = (MyImageView) convertView
                    .findViewById(R.id.sound_image);
            holder.wordText = (BaseTextView) convertView
                    .findViewById(R.id.text_word);
            holder.levelIcon = (ImageView) convertView
                    .findViewById(R.id.img_level);
            holder.familiarIcon = (ImageView) convertView
                    .findViewById(R.id.text_familiar);

            convertView.setTag(holder);
        } else {
            holder = (ReadyHolder) convertView.getTag();
        }

        MemoWord word = (MemoWord) getItem(position);
        if (word != null) {
            // A group header shows the header part with the group text and hides the body, so none
            // of the word fields below are touched for it.
            if (word.isGroupHeader()) {
                // 组头
                holder.head.setVisibility(View.VISIBLE);
                holder.body.setVisibility(View.GONE);

                holder.headText.setText(word.getGroupContent());
            } else {
                holder.head.setVisibility(View.GONE);
                holder.body.setVisibility(View.VISIBLE);

                // 设置单词
                holder.wordText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
                holder.wordText.setText(Html.fromHtml(DigitizeTool
                        .handlerTag(word.getDefinition())));

                // 设置点击listener
                holder.soundImage.setName(word.getKey());
                holder.soundImage.setOnClickListener(listener);

                // 设置熟悉度
                if (wordLevels != null && wordLevels.containsKey(word.getKey())) {
                    word.setFamiliarity(wordLevels.get(word.getKey()));
                } else {
                    word.setFamiliarity(1);
                }

                int familiar = word.getFamiliarity();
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
                    // Levels outside 1 to 5 leave the icon background as it was, including any
                    // icon left from a recycled row.
                    default:
                        break;
                }

                // 设置单词级别图标
                if (AppSettings.trackingEnabled) {
                    holder.levelIcon.setVisibility(View.VISIBLE);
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
        }

        return convertView;
    }

    /**
     * Caches the child views of one row so they are looked up only when the row is first inflated.
     */
    class ReadyHolder {
        public View head = null;
        public TextView headText = null;
        public View body = null;
        public MyImageView soundImage;
        public BaseTextView wordText;
        public ImageView levelIcon;
        public ImageView familiarIcon;
    }
}

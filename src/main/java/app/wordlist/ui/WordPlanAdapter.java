/*
 * Binds a MemoListModel to rows that are either group headers or word entries. setPlan stores the
 * model and its word-to-level map, getCount takes the visible count, and getItem returns the word
 * at each position. A word row gets a plan icon whose selected state comes from the model's
 * isSaved check, along with word and intro text rendered from markup. It also gets a familiarity
 * icon from the level map, whose value is written into the MemoWord, and a star icon when tracking
 * is on. The shared listener receives taps on the plan icon, which carries its row position as a
 * tag.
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
import app.wordbook.list.MemoListModel;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;

import java.util.Map;

public class WordPlanAdapter extends BaseAdapter {
    private Context context = null;
    private MemoListModel plan = null;
    private View.OnClickListener listener = null;
    /**
     * Maps a word key to its familiarity level and is taken from the model in setPlan. Missing
     * keys count as level 1.
     */
    private Map<String, Integer> wordLevels = null;

    public WordPlanAdapter(Context context, View.OnClickListener listener) {
        super();

        this.context = context;
        this.listener = listener;
    }

    /**
     * 设置数据
     *
     * @param plan
     */
    public void setPlan(MemoListModel plan) {
        this.plan = plan;
        // plan must not be null, because getLevels is called on it directly; this method cannot
        // clear the list.
        this.wordLevels = plan.getLevels();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Positions are bounded by the visible count, so getWordAt must cover every index from 0
        // up to getVisibleCount() minus 1.
        return (plan != null ? plan.getVisibleCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        // With no model set this returns null, and getView then leaves the row unfilled.
        return (plan != null ? plan.getWordAt(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanHolder holder = null;

        // Inflation and the findViewById lookups run only for new rows. Recycled rows reuse the
        // PlanHolder from the tag, so both the head and body visibility must be set on every bind.
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.word_plan_item, null);

            holder = new PlanHolder();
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
            holder = (PlanHolder) convertView.getTag();
        }

        MemoWord word = (MemoWord) getItem(position);
        if (word != null) {
            // 如果为组头则显示组头信息
            if (word.isGroupHeader()) {
                holder.head.setVisibility(View.VISIBLE);
                holder.body.setVisibility(View.GONE);

                holder.headText.setText(word.getGroupContent());
            } else {
                holder.head.setVisibility(View.GONE);
                holder.body.setVisibility(View.VISIBLE);
                // 设置是否词单图标
                holder.planIcon.setOnClickListener(listener);
                // The position tag lets the shared listener know which row's plan icon was tapped.
                // It is reset on every bind because the icon view moves between positions.
                holder.planIcon.setTag(position);
                // isSaved is asked about the word object rather than the position, so the icon
                // reflects whether that word is saved wherever it appears in the list.
                holder.planIcon.setSelected(plan.isSaved(word));
                // 设置单词 中文 小概念
                holder.wordText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
                // Here both text views receive the same special-code flag for the word's key.
                holder.introText.setSpecialCode(StringTool.isSpecialCode(word.getKey()));
                // Definitions pass through DigitizeTool.handlerTag and Html.fromHtml, so they
                // display as formatted markup.
                holder.wordText.setText(Html.fromHtml(DigitizeTool
                        .handlerTag(word.getDefinition())));
                holder.introText.setText(Html.fromHtml(DigitizeTool
                        .handlerTag(word.getMoreDefine())));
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
                    // Levels outside 1 to 5 leave the icon background unchanged, including any
                    // icon left from a recycled row.
                    default:
                        break;
                }
                // 设置单词内容级别图标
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
     * Holds one row's child views, found once when the row is inflated and reused for each later
     * bind.
     */
    class PlanHolder {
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

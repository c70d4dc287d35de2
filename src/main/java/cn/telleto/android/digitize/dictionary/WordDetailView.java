/*
 * Builds and fills a dictionary word detail screen: a header holding the word, pronunciation rows
 * and sense labels, plus a scrolling content area made of nested LinearLayouts. bindViews must run
 * before showWordInfo, showExplanation or any label tap, because those write into the header and
 * content views it stores. showWordInfo branches on the detail type. For "z" it makes one label
 * per sense and shows the chosen sense through buildEntryView; for "j" it builds a pager of
 * explanation items through buildPager, buildPhraseItem and addMeaningDetails. Builders return
 * null when they have nothing to show, so callers skip them. The current WordDetail lives in a
 * static field shared by every instance.
 */
package cn.telleto.android.digitize.dictionary;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SubscriptSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dao.MemoDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.HtmlUtil;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;
import cn.telleto.android.digitize.view.ContentTextView;
import cn.telleto.android.digitize.view.LabelTextView;
import cn.telleto.android.digitize.view.MyImageView;
import cn.telleto.android.digitize.view.PhraseView;
import cn.telleto.android.digitize.view.SequenceNumberImageView;
import cn.telleto.android.digitize.view.SequenceNumberTextView;
import cn.telleto.android.digitize.view.SoundNumImageView;
import cn.telleto.android.digitize.view.SymbolTextView;
import cn.telleto.android.digitize.view.TitleTextView;

import java.util.HashMap;
import java.util.List;

public class WordDetailView {
    /**
     * Static, so showWordInfo, clear and getWordInfo on any instance all read and write the same
     * detail; showExplanation and getWordInfo read it back.
     */
    private static WordDetail wordInfo;
    private Activity activity = null;
    private TextView wordTextView;
    private LinearLayout pronView;
    private LinearLayout labelView;
    private LinearLayout contentView;
    private ScrollView scrollView;
    private MyImageView addToScbView;
    private View.OnClickListener clickListener;
    private View.OnClickListener phraseClickListener;
    /**
     * Taken from the activity in the constructor and used for every layout inflated here.
     */
    public LayoutInflater inflater;
    /**
     * Holds the display strings for getCircledNumber. Keys 1 to 15 and 21 to 35 are filled; any
     * other key falls back to plain digits.
     */
    private HashMap<Integer,String> circledNumbers = null;
    /**
     * Passed to MemoDao.hasCategoryWords to pick the image for the add icons; showWordInfo
     * overwrites it on each call.
     */
    private String keyword = null;
    /**
     * Replaced only by showWordInfo after its content is built. onLabelSelected walks this array,
     * and it expects each label's index to equal its position here.
     */
    private LabelTextView[] labelViews = null;

    /**
     * The activity must be non-null, because its inflater is fetched at once and every view built
     * later uses it as context.
     */
    public WordDetailView(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        initCircledNumbers();
    }

    // 增加中文部分
    private void addChineseMeaning(String chineseMeaning, LinearLayout allItemView){
        // Empty or null text adds nothing, so no bare section title is left in the list.
        if(StringTool.isEmptyString(chineseMeaning)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_zh);
        TextView meaningView = new ContentTextView(activity);
        meaningView.setText(chineseMeaning);
        itemView.addView(titleView);
        itemView.addView(meaningView);
        allItemView.addView(itemView);
    }
    /**
     * Removes every occurrence. Each pass cuts the first match and then recurses on the shorter
     * string, so recursion depth equals the number of removals. Example: "a<self>b<self>" with
     * "<self>" gives "ab<self>" and then "ab". Because each pass searches again, a match formed by
     * joining the pieces is also removed.
     */
    private String removeSubstring(String content, String subContent){
        if(StringTool.isEmptyString(content)){
            return content;
        }
        if(StringTool.isEmptyString(subContent)){
            return content;
        }
        int i = content.indexOf(subContent);
        if(i<0){
            return content;
        }
        String newContent = content.substring(0,i)+content.substring(i+subContent.length());
        return removeSubstring(newContent,subContent);
    }
    /**
     * Rebuilds the pronunciation rows from scratch: the old rows are cleared first, so repeated
     * calls never stack. Each Phrase inflates one row with a text view and a sound icon. An empty
     * word or an empty list leaves the area blank.
     */
    private void showPronunciations(String word, List<Phrase> pronunciations){
        pronView.removeAllViews();
        if(StringTool.isEmptyString(word)){
            return;
        }
        if(StringTool.isListEmpty(pronunciations)){
            return;
        }
        for(Phrase pron:pronunciations){
            View itemView = inflater.inflate(R.layout.word_detail_base_pron, null);
            TextView pronTextView = (SymbolTextView) itemView.findViewById(R.id.pronTV);
            MyImageView imageView = (MyImageView) itemView.findViewById(R.id.soundIV);
            imageView.setOnClickListener(clickListener);
            imageView.setPosition(0);
            imageView.setCount(1);
            // With no pronunciation the row shows only the language char derived from
            // phraseTranslation. This branch does not touch visibility, so the text view keeps
            // whatever visibility the layout gives it.
            if(StringTool.isEmptyString(pron.pronunciation)){
                String pos = StringTool.getLanguageChar(pron.phraseTranslation);
                pronTextView.setText(pos);
            }
            else{
                // A pronunciation that already has both brackets is appended as it is; any other
                // value goes through the word_review_symbol format string. Example: "[ab]" is
                // shown directly, while "ab" is wrapped by that format.
                if(pron.pronunciation.contains("[")&&pron.pronunciation.contains("]")){
                    pronTextView.setText(StringTool.getLanguageChar(pron.phraseTranslation)+pron.pronunciation);
                }
                else{
                    pronTextView.setText(StringTool.getLanguageChar(pron.phraseTranslation)+String.format(activity.getString(R.string.word_review_symbol), pron.pronunciation));
                }
                pronTextView.setVisibility(View.VISIBLE);
            }
            // 显示声音
            if(StringTool.isEmptyString(pron.phrase)){
                imageView.setVisibility(View.GONE);
            }
            else{
                imageView.setLocalPath(pron.phrase);
                imageView.setUrl(word);
                imageView.setTitle(pron.phraseTranslation);
                imageView.setVisibility(View.VISIBLE);
            }
            pronView.addView(itemView);
        }
    }
    /**
     * The cast assumes the listener is attached only to LabelTextView instances. Any exception, a
     * failed cast included, is logged and swallowed, so a bad tap does not crash the screen.
     */
    private View.OnClickListener labelClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            try{
                LabelTextView itemView = (LabelTextView) v;
                onLabelSelected(itemView);
            }catch(Exception e){
                Logger.error("WordDetailView", e);
            }
        }
    };
    /**
     * Switches the content area to the sense stored on the tapped label, then updates the
     * highlight, the header word and the pronunciations.
     */
    private void onLabelSelected(LabelTextView itemView) {
        if(itemView==null){
            return;
        }
	// 表示已经被选中了
    	if(itemView.isChosen()){
    		return;
    	}
    	final Sense senseInfo = (Sense) itemView.getData();
    	LinearLayout contentList = buildEntryView(senseInfo);
    	// buildEntryView returns null only for a null sense. In that case the highlight and the
    	// content are left unchanged.
    	if(contentList != null){
			int chosen = itemView.getIndex();
			// Marks only the label at the tapped index as chosen and clears every other one.
			for(int i=0;i<labelViews.length;i++){
				if(i==chosen){
					labelViews[i].setChosen(true);
				}else{
					labelViews[i].setChosen(false);
				}
			}
			// 把词条内容显示出来
            wordTextView.setText(senseInfo.title);
            showPronunciations(senseInfo.title, senseInfo.examples);
            // The old entry is removed first so the content view holds a single child.
            if(contentView.getChildCount()>0){
            	contentView.removeAllViews();
            }
	        contentView.addView(contentList);
    	}
    }
    
    /**
     * Makes one example view from a Definition. The rich example_item layout with a sound icon is
     * used only when three things hold: definition.example is non-empty, translation is "z" or
     * "j", and the matching text (meaning for "z", partOfSpeech for "j") is still non-empty after
     * the self tags are stripped. Otherwise it falls back to a single HTML text view, or returns
     * null when that text is empty too.
     */
    private View buildExample(Definition definition){
        boolean showExample = true;
        String originalWord = null;
        String example = null;
        if(StringTool.isEmptyString(definition.example)){
            showExample = false;
        }else{
            // The translation flag decides which line the audio belongs to; any other value leaves
            // originalWord null and disables the rich layout.
            if("z".equals(definition.translation)){
                originalWord = definition.meaning;
            }else if("j".equals(definition.translation)){
                originalWord = definition.partOfSpeech;
            }
            if(StringTool.isEmptyString(originalWord)){
                showExample = false;
            }else{
                // Both tag forms are stripped. The bare text becomes the URL of the sound icon
                // below; definition.example is used as its local path.
                example = removeSubstring(originalWord, "<self>");
                example = removeSubstring(example, "</self>");
                if(StringTool.isEmptyString(example)){
                    showExample = false;
                }
            }
        }
        if(showExample){
            View itemView = inflater.inflate(R.layout.example_item, null);
            String sourceContent = null;
            TextView sourceTextView = null;
            String transContent = null;
            TextView transTextView = null;
            if(!StringTool.isEmptyString(definition.partOfSpeech)){
                // The highlighted HTML is built with the two given colours and then parsed through
                // Html.fromHtml.
                sourceContent = HtmlUtil.buildHighlightHtml(definition.partOfSpeech, "#2e8c00", "#323232");
            }
            if(!StringTool.isEmptyString(sourceContent)){
                sourceTextView = (ContentTextView) itemView.findViewById(R.id.sourceTV);
                Spanned spanned = Html.fromHtml(sourceContent);
                sourceTextView.setText(spanned);
            }
            if(!StringTool.isEmptyString(definition.meaning)){
                // The meaning is escaped before it is wrapped in the grey font tag, so its own
                // characters are not read as markup by Html.fromHtml.
                transContent = "<font color='#adadad'>"+HtmlUtil.escapeHtml(definition.meaning)+"</font>";
            }
            if(!StringTool.isEmptyString(transContent)){
                transTextView = (ContentTextView) itemView.findViewById(R.id.transTV);
                Spanned spanned = Html.fromHtml(transContent);
                transTextView.setText(spanned);
            }
            MyImageView imageView = null;
            // The icon is placed beside the line the audio belongs to: the translation line for
            // "z", the source line for "j". It is placed only if that text view was actually
            // filled.
            if("z".equals(definition.translation)){
                if(transTextView!=null){
                    imageView = (MyImageView) itemView.findViewById(R.id.transSoundIV);
                }
            }else if(("j".equals(definition.translation))){
                if(sourceTextView!=null){
                    imageView = (MyImageView) itemView.findViewById(R.id.sourceSoundIV);
                }
            }
            if(imageView!=null){
                imageView.setPosition(0);
                imageView.setCount(2);
                imageView.setOnClickListener(clickListener);
                imageView.setLocalPath(definition.example);
                imageView.setUrl(example);
                imageView.setTitle("j");
                imageView.setVisibility(View.VISIBLE);
            }
            return itemView;
        }else{
            // Fallback when there is no playable example: both lines are joined into one text
            // view.
            String exampleContent = buildExampleText(definition);
            if(!StringTool.isEmptyString(exampleContent)){
                TextView textView = new ContentTextView(activity, 1);
                Spanned spanned = Html.fromHtml(exampleContent);
                textView.setText(spanned);
                return textView;
            }
        }
        return null;
    }
    /**
     * Joins the highlighted part of speech and the grey meaning with a line break. It returns an
     * empty string when both are empty, which buildExample treats as nothing to show. With only a
     * meaning, the result starts with "<br>".
     */
    private String buildExampleText(Definition definition){
        StringBuffer buffer = new StringBuffer();
        if(!StringTool.isEmptyString(definition.partOfSpeech)){
            String posContent = HtmlUtil.buildHighlightHtml(definition.partOfSpeech, "#2e8c00", "#323232");
            buffer.append(posContent);
        }
        if(!StringTool.isEmptyString(definition.meaning)){
            buffer.append("<br>");
            buffer.append("<font color='#adadad'>"+HtmlUtil.escapeHtml(definition.meaning)+"</font>");
        }
        String exampleContent = buffer.toString();
        return exampleContent;
    }
    /**
     * level is the item's index in the explanation list and count is the list size. A lone
     * explanation (level 0, count 1) becomes a flat panel with no header. Every other item becomes
     * a collapsible item with a numbered header; only the first one starts expanded.
     */
    private View buildPhraseItem(Explanation explanation, int level, int count){
        PhraseView view = (PhraseView) inflater.inflate(R.layout.word_detail_phrase, null);
        view.setLevel(level);
        view.setPosition(2);
        if(level==0&&count==1){
            ((View)view.findViewById(R.id.phraseItemTitleView)).setVisibility(View.GONE);
            LinearLayout mainView = (LinearLayout) view.findViewById(R.id.phraseItemContentView);
            ((View)view.findViewById(R.id.phrase_item_progressbar)).setVisibility(View.GONE);
            ((View)view.findViewById(R.id.reLoadView)).setVisibility(View.GONE);
            addMeaningDetails(mainView, explanation);
            // The container is judged after addMeaningDetails has run. With two or fewer children
            // it counts as too little content, so null is returned and buildPager leaves the item
            // out.
            if(mainView.getChildCount()<=2){
                return null;
            }else{
                mainView.setVisibility(View.VISIBLE);
                mainView.setBackgroundResource(R.drawable.image_word_detail_cx_bg);
                mainView.setPadding(DictionaryStyle.size16b, DictionaryStyle.size6, DictionaryStyle.size14b, DictionaryStyle.size14b);
            }
            view.setPadding(0, DictionaryStyle.size10, 0, 0);
            return view;
        }
        View titleView = (View) view.findViewById(R.id.phraseItemTitleView);
        titleView.setPadding(DictionaryStyle.size16b, 0, DictionaryStyle.size14b, 0);
        titleView.setOnClickListener(phraseClickListener);
        titleView.setTag(Integer.valueOf(2));
        TextView titleTextView = (TextView) view.findViewById(R.id.phraseItemTitleTV);
        String titleStr = explanation.text;
        // Header text is capped at 30 chars plus "..."; a 40-char text becomes 33 chars.
        if(titleStr.length()>30){
            titleStr = titleStr.substring(0, 30)+"...";
        }
        int lengh = titleStr.length();
        // The number uses level + 1, so the first item gets the key 1 string, the second the key 2
        // string, and so on.
        String number = getCircledNumber(level+1);
        String title = titleStr + number;
        SpannableString ss= new SpannableString(title);
        // The title is the truncated text followed by one number string, so the big-size span
        // covers the whole text and the small span covers the first char of the
        // number. Example: "abc"+"②" gives lengh 3, big size over 0..3, small size over 3..4. A
        // number string of two or more chars, such as "10" or the two-char Roman forms, is only
        // partly covered by the small size.
        ss.setSpan(new AbsoluteSizeSpan(DictionaryStyle.size16), 0, lengh, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体（绝对大小）
        ss.setSpan(new AbsoluteSizeSpan(DictionaryStyle.size12), lengh, lengh+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体（绝对大小）
        // Only the title text is marked subscript; the number string is not.
        ss.setSpan(new SubscriptSpan(), 0, lengh, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置底部文字 
        titleTextView.setText(ss);
        ImageView imageView = (ImageView) view.findViewById(R.id.phraseItemTitleIV);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.phraseItemContentView);
        container.setPadding(DictionaryStyle.size16b, DictionaryStyle.size6, DictionaryStyle.size14b, DictionaryStyle.size14b);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.phrase_item_progressbar);
        progressBar.setVisibility(View.GONE);
        TextView reLoadView = (TextView) view.findViewById(R.id.reLoadView);
        reLoadView.setVisibility(View.GONE);
        // The PhraseView is handed the header, arrow image and container it works with.
        view.setHeaderView(titleView);
        view.setImageView(imageView);
        view.setContainer(container);
        addMeaningDetails(container, explanation);
        // Only the first item starts open: it gets the expanded arrow and background, a visible
        // container and the chosen flag.
        if(level==0){
            imageView.setImageResource(R.drawable.btn_expand);
            container.setVisibility(View.VISIBLE);
            titleView.setBackgroundResource(R.drawable.image_phrase_item_expand_bg);
            titleView.setPadding(DictionaryStyle.size16b, 0, DictionaryStyle.size14b, 0);
            view.setChosen(true);
        }
        view.setPadding(0, DictionaryStyle.size10, 0, 0);
        // Same rule as the single-item case: a container with two or fewer children makes the
        // whole item null.
        if(container.getChildCount()<=2){
            return null;
        }
        return view;
    }
    /**
     * Builds a collapsed header row for a linked WordDetail2. The header shows the phonetic text,
     * and the container is left empty here. The progress bar and reload label are handed to the
     * PhraseView, and the row is tagged "phrase:" plus the headword. The header and reload label
     * share phraseClickListener and carry Integer tags 0 and 1; buildPhraseItem headers carry 2.
     */
    private View buildPhrase(WordDetail2 wordDetail2){
        PhraseView view = (PhraseView) inflater.inflate(R.layout.word_detail_phrase, null);
        view.setNote(wordDetail2.phonetic);
        view.setTitle(wordDetail2.headword);
        View titleView = (View) view.findViewById(R.id.phraseItemTitleView);
        titleView.setPadding(DictionaryStyle.size16b, 0, DictionaryStyle.size14b, 0);
        titleView.setOnClickListener(phraseClickListener);
        titleView.setTag(Integer.valueOf(0));
        TextView titleTextView = (TextView) view.findViewById(R.id.phraseItemTitleTV);
        String titleStr = wordDetail2.phonetic;
        titleTextView.setText(titleStr);
        ImageView imageView = (ImageView) view.findViewById(R.id.phraseItemTitleIV);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.phraseItemContentView);
        container.setPadding(DictionaryStyle.size16b, DictionaryStyle.size14b, DictionaryStyle.size14b, DictionaryStyle.size14b);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.phrase_item_progressbar);
        TextView reLoadView = (TextView) view.findViewById(R.id.reLoadView);
        reLoadView.setOnClickListener(phraseClickListener);
        reLoadView.setTag(Integer.valueOf(1));
        view.setHeaderView(titleView);
        view.setImageView(imageView);
        view.setContainer(container);
        view.setProgressBar(progressBar);
        view.setLabel(reLoadView);
        view.setPadding(0, DictionaryStyle.size10, 0, 0);
        view.setTag("phrase:"+wordDetail2.headword);
        return view;
    }
    /**
     * Stacks the sections of one Sense2 in a fixed order: definition, antonyms, related, synonyms,
     * written form, then phrase examples. Each empty field is skipped. It returns null when
     * nothing was added.
     */
    private View buildSense(Sense2 sense2){
        if(sense2==null){
            return null;
        }
        // Any exception while building is logged and yields null, so addSenses simply leaves this
        // sense out.
        try{
            LinearLayout allItemView = new LinearLayout(activity);
            allItemView.setOrientation(LinearLayout.VERTICAL);
            addDefinition(sense2.sensePos, allItemView);
            addAntonyms(sense2.senseText, allItemView);
            addRelated(sense2.senseTranslation, allItemView);
            addSynonyms(sense2.senseNote, allItemView);
            addWrittenForm(sense2.senseSource, allItemView);
            addExamples(sense2.examples, allItemView,R.string.word_detail_duanyu);
            if(allItemView==null){
                return null;
            }else if(allItemView.getChildCount()==0){
                return null;
            }
            return allItemView;
        }catch(Exception e){
            Logger.error("WordDetailView", e);
        }
        return null;
    }
    
    // 增加词形变化
    private void addWrittenForm(String content, LinearLayout allItemView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_written);
        TextView contentView = new ContentTextView(activity);
        contentView.setText(content);
        itemView.addView(titleView);
        itemView.addView(contentView);
        allItemView.addView(itemView);
    }

    // 做一些初始化工作
    private void initCircledNumbers(){
        circledNumbers = new HashMap<Integer, String>();
        circledNumbers.put(1, "①");
        circledNumbers.put(2, "②");
        circledNumbers.put(3, "③");
        circledNumbers.put(4, "④");
        circledNumbers.put(5, "⑤");
        circledNumbers.put(6, "⑥");
        circledNumbers.put(7, "⑦");
        circledNumbers.put(8, "⑧");
        circledNumbers.put(9, "⑨");
        circledNumbers.put(10,"⑩");
        circledNumbers.put(11, "⑪");
        circledNumbers.put(12, "⑫");
        circledNumbers.put(13, "⑬");
        circledNumbers.put(14, "⑭");
        circledNumbers.put(15, "⑮");
        // Keys 16 to 20 are never filled, so those numbers come back from getCircledNumber as
        // plain digits.
        circledNumbers.put(21, "Ⅰ");
        circledNumbers.put(22, "Ⅱ");
        circledNumbers.put(23, "Ⅲ");
        circledNumbers.put(24, "Ⅳ");
        circledNumbers.put(25, "Ⅴ");
        circledNumbers.put(26, "Ⅵ");
        circledNumbers.put(27, "Ⅶ");
        circledNumbers.put(28, "Ⅷ");
        circledNumbers.put(29, "Ⅸ");
        circledNumbers.put(30, "Ⅹ");
        circledNumbers.put(31, "Ⅺ");
        circledNumbers.put(32, "Ⅻ");
        // Keys 33 to 35 map to two-char strings, unlike the single-char values above.
        circledNumbers.put(33, "\u2169\u2162");
        circledNumbers.put(34, "\u2169\u2163");
        circledNumbers.put(35, "\u2169\u2164");
    }
    /**
     * Adds an antonym section under the word_detail_anti title; it is skipped on empty text or a
     * null container.
     */
    private void addAntonyms(String content, LinearLayout allItemView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_anti);
        TextView contentView = new ContentTextView(activity);
        contentView.setText(content);
        itemView.addView(titleView);
        itemView.addView(contentView);
        allItemView.addView(itemView);
    }
    /**
     * Adds a definition section under the word_detail_define title, with the same empty and null
     * guards as the other section builders.
     */
    private void addDefinition(String content, LinearLayout allItemView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_define);
        
        TextView contentView = new ContentTextView(activity);
        contentView.setText(content);
        
        itemView.addView(titleView);
        itemView.addView(contentView);
        allItemView.addView(itemView);
    }
    
    /**
     * Adds the tip title once, just before the first example that produces a view, so a list where
     * every example yields null adds nothing. Numbers are shown only when the list holds more than
     * one entry. They follow list positions, not built rows: with three examples where the second
     * yields null, the rows read 1 and 3.
     */
    private void addExamples(List<Definition> examples, LinearLayout allItemView, int tipId){
        if(allItemView==null){
            return;
        }
        if(StringTool.isListEmpty(examples)){
            return;
        }
        boolean showNumber = false;
        if(examples.size()>1){
            showNumber = true;
        }
        boolean hasTipView = false;
        for(int i=0;i<examples.size();i++){
            View contentView = buildExample(examples.get(i));
            if(contentView!=null){
                if(hasTipView==false){
                    hasTipView = true;
                    TextView tipView = new TitleTextView(activity);
                    tipView.setText(tipId);
                    allItemView.addView(tipView);
                }
                LinearLayout itemView = new LinearLayout(activity);
                if(showNumber){
                    TextView numberView = new SequenceNumberTextView(activity);
                    numberView.setText(String.valueOf(i+1));
                    numberView.setPadding(0, 0, DictionaryStyle.size4, 0);
                    itemView.addView(numberView);
                }
                itemView.addView(contentView);
                allItemView.addView(itemView);
            }
        }
    }
    
    
    /**
     * Fills a container in a fixed order: tones, Chinese meaning, part of speech, senses with
     * image numbers, then extended examples. buildPhraseItem counts the children this adds.
     */
    private void addMeaningDetails(LinearLayout itemView, Explanation explanation){
        if(itemView==null){
            return;
        }
        if(explanation==null){
            return;
        }
        addTones(explanation.source, itemView);
        addChineseMeaning(explanation.tag, itemView);
        addPartOfSpeech(explanation.note, itemView);
        addSenses(explanation.links, itemView,true);
        addExamples(explanation.forms, itemView,R.string.word_detail_ext);
    }
    
    /**
     * Adds a part-of-speech section under the word_detail_pos title, skipped on empty text or a
     * null container.
     */
    private void addPartOfSpeech(String content, LinearLayout allItemView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_pos);
        
        TextView contentView = new ContentTextView(activity);
        contentView.setText(content);
        
        itemView.addView(titleView);
        itemView.addView(contentView);
        allItemView.addView(itemView);
    }
    
    // 增加联想
    private void addRelated(String content,LinearLayout allItemView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_rel);
        
        TextView contentView = new ContentTextView(activity);
        contentView.setText(content);
        
        itemView.addView(titleView);
        itemView.addView(contentView);
        allItemView.addView(itemView);
    }
    
    /**
     * Wraps each built sense in a row that gets a number when the list has more than one entry.
     * isImageNumber picks a SequenceNumberImageView or a padded text number. As in addExamples,
     * numbers follow list positions, so a sense that builds to null leaves a gap.
     */
    private void addSenses(List<Sense2> senses, LinearLayout allItemView, boolean isImageNumber){
        if(StringTool.isListEmpty(senses)){
            return;
        }
        if(allItemView==null){
            return;
        }
        boolean showNumber = false;
        if(senses.size()>1){
            showNumber = true;
        }
        for(int i=0;i<senses.size();i++){
            View contentView = buildSense(senses.get(i));
            if(contentView!=null){
                LinearLayout itemView = new LinearLayout(activity);
                if(showNumber){
                    if(isImageNumber){
                        SequenceNumberImageView numberView = new SequenceNumberImageView(activity, i+1);
                        itemView.addView(numberView);
                    }else{
                        TextView numberView = new SequenceNumberTextView(activity);
                        numberView.setText(String.valueOf(i+1));
                        numberView.setPadding(0, DictionaryStyle.size6, DictionaryStyle.size4, 0);
                        itemView.addView(numberView);
                    }
                    itemView.addView(contentView);
                }else{
                    itemView.addView(contentView);
                }
                allItemView.addView(itemView);
            }
        }
    }
    
    /**
     * Adds a definition title, then one row per string. Every row gets a number view, but it is
     * set to GONE when there is just one definition, so a lone definition shows no number.
     * Exceptions are logged and the rows added so far are kept.
     */
    private void addDefinitionList(List<String> definitions, LinearLayout allItemView){
        if(StringTool.isListEmpty(definitions)){
            return;
        }
        try{
            TextView titleView = new TitleTextView(activity);
            titleView.setText(activity.getString(R.string.word_detail_define));
            allItemView.addView(titleView);
            boolean showNumber = false;
            if(definitions.size()>1){
                showNumber = true;
            }
            for(int i=0;i<definitions.size();i++){
                TextView numberView = new SequenceNumberTextView(activity);
                numberView.setText(String.valueOf(i+1));
                numberView.setPadding(0, DictionaryStyle.size6, DictionaryStyle.size4, 0);
                LinearLayout itemView = new LinearLayout(activity);
                if(showNumber){
                    numberView.setVisibility(View.VISIBLE);
                }else{
                    numberView.setVisibility(View.GONE);
                }
                TextView contentView = new ContentTextView(activity);
                contentView.setText(definitions.get(i));
                itemView.addView(numberView);
                itemView.addView(contentView);
                itemView.setPadding(0, DictionaryStyle.size6, 0, 0);
                allItemView.addView(itemView);
            }
        }catch(Exception e){
            Logger.error("WordDetailView", e);
        }
    }
    // 增加同义词
    private void addSynonyms(String content, LinearLayout allItemView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(allItemView==null){
            return;
        }
        LinearLayout itemView = new LinearLayout(activity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TitleTextView(activity);
        titleView.setText(R.string.word_detail_syn);
        TextView contentView = new ContentTextView(activity);
        contentView.setText(content);
        itemView.addView(titleView);
        itemView.addView(contentView);
        allItemView.addView(itemView);
    }
    /**
     * Splits the text on ";" and shows each part that parses as an int as a SoundNumImageView.
     * Parts that fail to parse are logged and skipped: "1;x;3" gives two icons. The title row is
     * added even when no part parses.
     */
    private void addTones(String content,LinearLayout titleView){
        if(StringTool.isEmptyString(content)){
            return;
        }
        if(titleView==null){
            return;
        }
        String[] toneInfos = content.split(";");
        if(toneInfos!=null&&toneInfos.length>0){
            LinearLayout itemView = new LinearLayout(activity);
            itemView.setOrientation(LinearLayout.VERTICAL);
            TextView toneTitleView = new TitleTextView(activity);
            toneTitleView.setText(R.string.word_detail_tone);

            LinearLayout toneContentView = new LinearLayout(activity);
            toneContentView.setOrientation(LinearLayout.HORIZONTAL);
            for(int i=0;i<toneInfos.length;i++){
                int tone = 0;
                try{
                    tone = Integer.valueOf(toneInfos[i]);
                    SoundNumImageView imageView = new SoundNumImageView(activity, tone);
                    toneContentView.addView(imageView);
                }catch(Exception e){
                    Logger.error("WordDetailView", e);
                }
            }
            itemView.addView(toneTitleView);
            itemView.addView(toneContentView);
            titleView.addView(itemView);
        }
    }
    
    /**
     * Makes one item per explanation through buildPhraseItem and drops the null ones. It returns
     * null for an empty list, or when every item was dropped.
     */
    private View buildPager(List<Explanation> explanationList){
        if(StringTool.isListEmpty(explanationList)){
            return null;
        }
        LinearLayout pagerView = (LinearLayout) inflater.inflate(R.layout.word_detail_pager, null);
        int padding=DictionaryStyle.size7;
        pagerView.setPadding(padding, 0, padding, 0);
        int count = explanationList.size();
        for(int i=0;i<count;i++){
            final Explanation explanation = explanationList.get(i);
            View phraseItemView = buildPhraseItem(explanation,i,count);
            if(phraseItemView!=null){
                pagerView.addView(phraseItemView);
            }
        }
        if(pagerView.getChildCount()==0){
            return null;
        }
        return pagerView;
    }

	/**
	 * Builds the content for one "z" sense: an optional synonym panel, then one collapsed row per
	 * linked WordDetail2. It returns a view for any non-null sense, even one with no synonyms and
	 * no links.
	 */
	private LinearLayout buildEntryView(Sense sense) {
		if(sense==null){
			return null;
		}
		// 词条内容区域.
		LinearLayout pagerView = (LinearLayout) inflater.inflate(R.layout.word_detail_pager, null);
		// 同义词部分
		LinearLayout entryAlsoNote = (LinearLayout) inflater.inflate(R.layout.word_detail_cx, null);
        entryAlsoNote.setBackgroundResource(R.drawable.image_word_detail_cx_bg);
        entryAlsoNote.setPadding(DictionaryStyle.size14b, DictionaryStyle.size10, DictionaryStyle.size14b, DictionaryStyle.size14b);
		// addDefinitionList returns at once for an empty list, so in that case the panel stays
		// empty and is just not added.
		addDefinitionList(sense.synonyms, entryAlsoNote);
		if(StringTool.isListEmpty(sense.synonyms)){
			// Without the panel the pager gets no top padding; with it, the top padding is size10.
			pagerView.setPadding(DictionaryStyle.size7, 0, DictionaryStyle.size7, 0);
		}else{
			pagerView.addView(entryAlsoNote);
			int padding=DictionaryStyle.size7;
	        pagerView.setPadding(padding, DictionaryStyle.size10, padding, 0);
		}
        if(!StringTool.isListEmpty(sense.links)){
        	for(int i=0;i<sense.links.size();i++){
        		View phraseItemView = buildPhrase(sense.links.get(i));
    			pagerView.addView(phraseItemView);
        	}
        }
		return pagerView;
	}

	/**
	 * Affects only views built after this call. The header add icon takes the listener when
	 * bindViews runs, so set this before bindViews.
	 */
	public void setClickListener(View.OnClickListener clickListener){
	    this.clickListener = clickListener;
	}
	public void setPhraseClickListener(View.OnClickListener phraseClickListener){
	    this.phraseClickListener = phraseClickListener;
	}
	/**
	 * Used by buildEntryList, but showWordInfo replaces it on each call.
	 */
	public void setKeyword(String keyword){
	    this.keyword = keyword;
	}
	/**
	 * Changes only the header word and the pronunciation rows for the explanation at index; the
	 * content area is left alone. index must be in range for getExplanations, otherwise get
	 * throws. Nothing happens while no detail is stored.
	 */
	public void showExplanation(int index){
	    WordDetail detail = wordInfo;
	    if(detail == null){
	        return;
	    }
	    Explanation explanation = (Explanation) detail.getExplanations().get(index);
	    wordTextView.setText(Html.fromHtml(DigitizeTool.handlerTag(explanation.text)));
	    showPronunciations(explanation.text, explanation.examples);
	}
	/**
	 * keyword and the static detail are stored before the null check, so passing null clears the
	 * stored detail and changes no views.
	 */
	public void showWordInfo(String keyword,WordDetail wordInfo, Handler handler){
	    this.keyword = keyword;
        this.wordInfo = wordInfo;
        if(wordInfo == null) return;
		// The "z" path expects at least one sense, because senseList.get(selectIndex) runs even
		// when the list is empty.
		if("z".equals(wordInfo.getType())){
		    int selectIndex = 0;
		    int playIndex = -1;
			List<Sense> senseList = wordInfo.getSenses();
			int senseCount = senseList.size();
			String relateWord = wordInfo.getAudioPath();
			// The audio path names a related headword. The loops find the first sense whose links
			// hold that headword; selectIndex becomes that sense and playIndex the link's
			// position. The inner break exits only the link loop, and the check at the end of each
			// pass stops the sense loop. Example: a match at sense 2, link 0 gives selectIndex 2
			// and playIndex 0.
			if(!StringTool.isEmptyString(relateWord)){
	            for(int i=0;i<senseCount;i++){
	                Sense sense = senseList.get(i);
	                List<WordDetail2> wordList = sense.links;
	                if(!StringTool.isListEmpty(wordList)){
	                    for(int k=0;k<wordList.size();k++){
	                        if(relateWord.equals(wordList.get(k).headword)){
	                            selectIndex = i;
	                            playIndex = k;
	                            break;
	                        }
	                    }
	                }
	                if(playIndex!=-1){
	                    break;
	                }
	            }
            }
			// With several senses each label gets its title, index, circled number, sense data and
			// the tap listener, and only the selected one starts chosen. A single sense gets one
			// blank label with no listener, so it can never trigger onLabelSelected.
			LabelTextView[] views = new LabelTextView[senseCount];
			if(senseCount>1){
				for(int i=0;i<senseCount;i++){
		            LabelTextView labelTextView = null;
					final Sense senseInfo = senseList.get(i);
					if(i==selectIndex){
						labelTextView = new LabelTextView(this.activity, senseInfo.title,i, true);
					}else{
		            	labelTextView = new LabelTextView(this.activity, senseInfo.title,i, false);
					}
	            	labelTextView.setOnClickListener(labelClickListener);
	            	labelTextView.setData(senseInfo);
	            	labelTextView.setNumber(getCircledNumber(i+1));
	            	labelTextView.setWord(wordInfo.getWord());
	            	labelTextView.setType(wordInfo.getType());
	            	views[i] = labelTextView;
				}
			}else if(senseCount==1){
				views[0] = new LabelTextView(this.activity, "", 0, false);
			}
	        final Sense senseInfo = senseList.get(selectIndex);
	    	LinearLayout contentList = buildEntryView(senseInfo);
			if(contentList != null){
			    // 把词条内容显示出来
	            wordTextView.setText(senseInfo.title);
                // The add icon shows the added or normal image according to MemoDao for this
                // dictionary id and keyword, and is then given the dictionary id as its name.
                if(MemoDao.hasCategoryWords(wordInfo.getDictionaryId(), keyword)){
                    addToScbView.setImageResource(R.drawable.image_addscb_added);
                }
                else{
                    addToScbView.setImageResource(R.drawable.image_addscb_normal);
                }
                addToScbView.setName(wordInfo.getDictionaryId());
	            showPronunciations(senseInfo.title, senseInfo.examples);
	            if(labelView.getChildCount()>0){
	            	labelView.removeAllViews();
	            }
	            // The array is swapped in only after the content is built, so onLabelSelected
	            // always indexes the labels currently on screen.
	            labelViews = views;
	            for(int i=0;i<senseCount;i++){
	            	LabelTextView view = labelViews[i];
	            	labelView.addView(view);
	            }
	            if(contentView.getChildCount()>0){
	            	contentView.removeAllViews();
	            }
	            contentView.addView(contentList);
	            // Resets the scroll so a newly shown entry starts at its top.
	            scrollView.scrollTo(0, 0);
	            // When a related word was found, a message goes to the caller's handler after 800
	            // ms: what 0, arg1 the link index, obj the word. The handler must be non-null in
	            // this case.
	            if(!StringTool.isEmptyString(relateWord)&&playIndex!=-1){
	                Message msg = new Message();
	                msg.what = 0;
	                msg.arg1 = playIndex;
	                msg.obj = relateWord;
	                handler.sendMessageDelayed(msg, 800);
	            }
			}
		}else if("j".equals(wordInfo.getType())){
		    int senseCount = 1;
		    LabelTextView[] views = new LabelTextView[senseCount];
		    for(int i=0;i<senseCount;i++){
		        LabelTextView labelTextView = new LabelTextView(this.activity, "",i, false);
		        views[i] = labelTextView;
            }
	        final List<Explanation> explanationList = wordInfo.getExplanations();
            View pagerView = buildPager(explanationList);
            if(pagerView!=null){
                wordTextView.setText(explanationList.get(0).getText());
                if(MemoDao.hasCategoryWords(wordInfo.getDictionaryId(), keyword)){
                    addToScbView.setImageResource(R.drawable.image_addscb_added);
                }
                else{
                    addToScbView.setImageResource(R.drawable.image_addscb_normal);
                }
                addToScbView.setName(wordInfo.getDictionaryId());
                showPronunciations(explanationList.get(0).text, explanationList.get(0).examples);
                if(labelView.getChildCount()>0){
                    labelView.removeAllViews();
                }
                labelViews = views;
                for(int i=0;i<senseCount;i++){
                    LabelTextView view = labelViews[i];
                    labelView.addView(view);
                }
                if(contentView.getChildCount()>0){
                    contentView.removeAllViews();
                }
                contentView.addView(pagerView);
                scrollView.scrollTo(0, 0);
            }
		}
		
	}
	/**
	 * The field is static, so this clears the detail for every instance; showExplanation then does
	 * nothing until showWordInfo runs again.
	 */
	public void clear(){
	    wordInfo = null;
	}
	
	public WordDetail getWordInfo(){
	    return wordInfo;
	}
	
	/**
	 * Looks up the display string and falls back to decimal digits when there is no entry.
	 * Examples: 3 gives "③", 16 gives "16", and 22 gives its Roman form.
	 */
	public String getCircledNumber(int number){
	    if(circledNumbers==null){
	        return ""+number;
	    }
	    if(circledNumbers.get(number)==null){
	        return ""+number;
	    }
	    return circledNumbers.get(number);
	}
	
	/**
	 * For each sense it builds a row: an add icon aligned right, and on the left a group holding
	 * the note text and a sound icon when they are present. The sense's definitions follow the
	 * row. Every row's add image is chosen from the same dictionary id and the keyword field, so
	 * all rows share one state. wordDetail must be non-null.
	 */
	public View buildEntryList(WordDetail wordDetail){
	    final List<Sense> senseList = wordDetail.getSenses();
	    if(StringTool.isListEmpty(senseList)){
	        return null;
	    }
	    LinearLayout pagerView = (LinearLayout) inflater.inflate(R.layout.word_detail_pager, null);
	    for(int i=0;i<senseList.size();i++){
	        Sense sense = senseList.get(i);
	        RelativeLayout layout = new RelativeLayout(activity);
	        MyImageView imageView = new MyImageView(activity);
	        imageView.setPosition(1);
	        imageView.setName(wordDetail.getDictionaryId());
	        imageView.setCount(5);
	        imageView.setOnClickListener(clickListener);
            if(MemoDao.hasCategoryWords(wordDetail.getDictionaryId(), keyword)){
                imageView.setImageResource(R.drawable.image_phrase_addscb_added);
            }
            else{
                imageView.setImageResource(R.drawable.image_phrase_addscb_add);
            }
	        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
	        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        imageView.setLayoutParams(param);
	        imageView.setPadding(DictionaryStyle.size14, DictionaryStyle.size6, DictionaryStyle.size6, DictionaryStyle.size6);
	        layout.addView(imageView);
	        LinearLayout contentView = new LinearLayout(activity);
	        String note = sense.getNote();
	        contentView.setGravity(Gravity.CENTER_VERTICAL);
	        if(!StringTool.isEmptyString(note)){
	            TextView noteTextView = new TextView(activity);
	            noteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DictionaryStyle.size16);
	            noteTextView.setTextColor(DictionaryStyle.textDark);
	            noteTextView.setText(note);
	            noteTextView.setPadding(0,0,DictionaryStyle.size6,0);
	            // Not clickable, so taps on the note text are not handled by it.
	            noteTextView.setClickable(false);
	            contentView.addView(noteTextView);
	        }
	        String subTitle = sense.getSubtitle();
	        if(!StringTool.isEmptyString(subTitle)){
	            MyImageView soundImageView = new MyImageView(activity);
	            soundImageView.setPosition(0);
	            soundImageView.setLocalPath(subTitle);
	            soundImageView.setUrl(wordDetail.getWord());
	            soundImageView.setTitle(wordDetail.getType());
	            soundImageView.setCount(3);
	            soundImageView.setImageResource(R.drawable.voice3);
	            soundImageView.setOnClickListener(clickListener);
	            soundImageView.setPadding(0, DictionaryStyle.size4, DictionaryStyle.size6, 0);
	            contentView.addView(soundImageView);
	        }
	        // The left group is attached only if it holds the note, the sound icon or both, with
	        // bottom padding added.
	        if(contentView.getChildCount()!=0){
                contentView.setPadding(0, 0, 0, DictionaryStyle.size6);
                RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
                param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                contentView.setLayoutParams(param2);
                layout.addView(contentView);
	        }
	        pagerView.addView(layout);
	        // Definitions go straight into the pager, right after their row, instead of inside the
	        // RelativeLayout.
	        addDefinitionList(sense.synonyms, pagerView);
	    }
	    if(pagerView.getChildCount()==0){
            return null;
        }
        return pagerView;
	}
	/**
	 * Looks up the header's word text, add icon, pronunciation and label areas by id, and stores
	 * the content and scroll views. Every show method writes into these. The add icon gets
	 * position 1 and count 4. Across the icons built in this class the counts differ: 1
	 * pronunciation, 2 example, 3 sense sound, 4 header add, 5 sense row add.
	 */
	public void bindViews(LinearLayout headerView,LinearLayout entryContentView,
				ScrollView scrollView){
		wordTextView = (BaseTextView) headerView.findViewById(R.id.wordTV);
		addToScbView = (MyImageView)headerView.findViewById(R.id.addToScb);
		addToScbView.setOnClickListener(clickListener);
		addToScbView.setPosition(1);
        addToScbView.setCount(4);
		pronView= (LinearLayout) headerView.findViewById(R.id.pron_view);
		labelView= (LinearLayout) headerView.findViewById(R.id.wordLabelView);
		this.contentView = entryContentView;
		this.scrollView = scrollView;
	}
}

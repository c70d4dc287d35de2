/*
 * Feeds a list of search suggestions to an Android list view, one row per suggestion, showing the
 * word and a short definition rendered from HTML. setSuggestions replaces the list and refreshes
 * the view; setKeyword only stores the term used to build each definition, so set it before
 * setSuggestions for the refresh to use it. Rows are reused through a holder kept in the view tag.
 */
package cn.telleto.android.digitize.dictionary;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.DigitizeTool;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.view.BaseTextView;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

    private Context context;
    private String keyword = null;
    private List<Suggestion> suggestions;
    private boolean flag;

    public SuggestionAdapter(Context context) {
        this.context = context;

        this.suggestions = null;

        flag = true;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSuggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (suggestions != null) ? suggestions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions past the end or before any list is set.
        if (suggestions != null && position < suggestions.size()) {
            return suggestions.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Out-of-range positions return the recycled view unchanged, which may be null.
        if (suggestions != null && suggestions.size() > position) {
            View view = null;
            SuggestionViewHolder holder = null;

            if (convertView == null) {
                view = View.inflate(context, R.layout.suggestionitem, null);

                holder = new SuggestionViewHolder();
                holder.wordView = (BaseTextView) view
                        .findViewById(R.id.suggestionWordTV);
                holder.paraphraseView = (BaseTextView) view
                        .findViewById(R.id.suggestionParaphraseTV);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (SuggestionViewHolder) convertView.getTag();
            }

            Suggestion suggestion = suggestions.get(position);

            // The two views get opposite special-code flags, chosen by whether the suggestion's
            // dictionary id is a special code.
            holder.wordView.setSpecialCode(StringTool.isSpecialCode(suggestion.getDictionaryId()));
            holder.paraphraseView.setSpecialCode(!StringTool.isSpecialCode(suggestion.getDictionaryId()));
            holder.wordView.setText(Html.fromHtml(DigitizeTool.handlerTag(suggestion.getWord())));
            // The definition HTML is built from the current keyword and the suggestion's
            // definition.
            holder.paraphraseView.setText(Html.fromHtml(DigitizeTool.getSuggDefineHtml(
                    keyword, suggestion.getDefinition())));
            return view;
        }
        return convertView;
    }

    public class SuggestionViewHolder {
        public BaseTextView wordView;
        public BaseTextView paraphraseView;
    }

}

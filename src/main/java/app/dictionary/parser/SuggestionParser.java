/*
 * Builds Suggestion objects holding a memo's title, code and location, either from
 * newline-separated dictionary lines or by looking words up in DictionaryManager. Entries that
 * cannot be parsed or have no memo are skipped.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.Suggestion;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.memo.ContentInfo;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.ArrayList;
import java.util.List;

public class SuggestionParser {

    public static List<Suggestion> parseSuggestions(String wordTitlesResult) {
        // Empty input and any exception during parsing return null; otherwise the list may be
        // empty when every line is skipped.
        if (StringTool.isEmptyString(wordTitlesResult)) {
            return null;
        }
        List<Suggestion> suggestions = null;
        String[] suggestLines;
        WordDetail metaData;
        ContentInfo memoInfo;
        Suggestion suggestInfo;
        try {
            suggestLines = wordTitlesResult.split("\n");
            if (suggestLines != null && suggestLines.length > 0) {
                suggestions = new ArrayList<Suggestion>();
                for (int i = 0; i < suggestLines.length; i++) {
                    // Each line uses the tab layout of LocalDictParser.parseEntry; a line with
                    // fewer than two tabs gives null and is skipped.
                    metaData = LocalDictParser.parseEntry(suggestLines[i]);
                    if (metaData == null) {
                        continue;
                    }
                    memoInfo = metaData.getMemo();
                    // An entry without a memo is skipped, and later lines are still parsed.
                    if (memoInfo == null) {
                        continue;
                    }

                    suggestInfo = new Suggestion();
                    suggestInfo.setTitle(memoInfo.getTitle());
                    suggestInfo.setCode(memoInfo.getCode());
                    suggestInfo.setLocation(memoInfo.getLocation());
                    suggestions.add(suggestInfo);
                }
            }
        } catch (Exception e) {
            Logger.error("SuggestionParser", e);
            suggestions = null;
        }
        return suggestions;
    }

    /**
     * Unlike parseSuggestions there is no try block, so a null words list or an exception from
     * findWord reaches the caller. The result is never null and keeps the found words in input
     * order.
     */
    public static List<Suggestion> lookupSuggestions(List<String> words) {
        ContentInfo memoInfo;
        WordDetail metaData;
        List<Suggestion> lookupResults = new ArrayList<>();
        for (String word : words) {
            metaData = DictionaryManager.getInstance().findWord(word);
            if (metaData == null) {
                continue;
            }
            memoInfo = metaData.getMemo();
            if (memoInfo == null) {
                continue;
            }
            Suggestion suggestInfo = new Suggestion();
            suggestInfo.setTitle(memoInfo.getTitle());
            suggestInfo.setCode(memoInfo.getCode());
            suggestInfo.setLocation(memoInfo.getLocation());
            lookupResults.add(suggestInfo);
        }
        return lookupResults;
    }
}

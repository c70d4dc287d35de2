/*
 * Parses dictionary data into memo and word objects: parseMemo reads a JSON memo together with its
 * pronunciation map, and the three line parsers split tab-separated records into three fields.
 * Each parser returns null instead of throwing when the input cannot be used.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.memo.ContentInfo;
import cn.telleto.android.digitize.memo.ItemDetail;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDictParser {

    public static ContentInfo parseMemo(String content) {
        ContentInfo memoInfo = null;
        JSONObject memoJson = JsonHelper.parseJsonObject(content);
        // Non-JSON content leaves memoInfo null; a parsed memo that fails isComplete is also
        // discarded as null.
        if (memoJson != null) {
            memoInfo = new ContentInfo();
            // JSON keys map to fields as uwid to title, key to key, word to code and def to
            // location; absent keys become empty strings.
            String title = JsonHelper.optString(memoJson, "uwid");
            String key = JsonHelper.optString(memoJson, "key");
            String code = JsonHelper.optString(memoJson, "word");
            String location = JsonHelper.optString(memoJson, "def");
            List<ItemDetail> entries = parsePronunciations(JsonHelper.optJsonObject(memoJson, "pron"));

            memoInfo.setTitle(title);
            memoInfo.setKey(key);
            memoInfo.setCode(code);
            memoInfo.setLocation(location);
            memoInfo.setEntries(entries);
            if (!memoInfo.isComplete()) {
                return null;
            }
        }
        return memoInfo;
    }

    private static List<ItemDetail> parsePronunciations(JSONObject pronJson) {
        if (pronJson == null) {
            return null;
        }
        List<ItemDetail> entries = null;
        ItemDetail entryData;
        String label;
        JSONObject entryJson;
        try {
            // Entries follow the order from sortedKeys, which is numeric when the keys are
            // numbers. The list is created only when an entry passes hasMedia, so a map with no
            // such entries returns null; any failure, such as a value that is not an object, drops
            // all entries.
            JSONArray nameArray = JsonHelper.sortedKeys(pronJson);
            if (nameArray == null || nameArray.length() <= 0) {
                return null;
            } else {
                for (int i = 0; i < nameArray.length(); i++) {
                    label = nameArray.getString(i);
                    entryJson = pronJson.getJSONObject(label);
                    entryData = new ItemDetail();
                    entryData.setLabel(JsonHelper.optString(entryJson, "lang"));
                    entryData.setThumbUrl(JsonHelper.optString(entryJson, "scode"));
                    entryData.setIconUrl(JsonHelper.optString(entryJson, "symbol"));
                    if (entryData.hasMedia()) {
                        if (entries == null) {
                            entries = new ArrayList<ItemDetail>();
                        }
                        entries.add(entryData);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("LocalDictParser", e);
            entries = null;
        }
        return entries;
    }

    public static WordDetail parseEntry(String entry) {
        WordDetail metaData = null;
        try {
            // Layout is word, dictionary ID and memo ID separated by tabs. For "apple\t12\t34" the
            // tabs sit at 5 and 8, giving "apple", "12" and "34". Fewer than two tabs returns
            // null, and any further tabs stay inside the memo ID.
            int firstSplitPos = entry.indexOf('\t');
            int secondSplitPos = entry.indexOf('\t', firstSplitPos + 1);
            if (secondSplitPos != -1 && firstSplitPos != -1) {
                metaData = new WordDetail();
                String word = entry.substring(0, firstSplitPos);
                metaData.setWord(word);
                // An empty middle field, as in "apple\t\t34" with tabs at 5 and 6, leaves the
                // dictionary ID unset.
                if ((secondSplitPos - firstSplitPos) > 1) {
                    metaData.setDictionaryId(entry.substring(firstSplitPos + 1, secondSplitPos));
                }
                metaData.setMemoId(entry.substring(secondSplitPos + 1));
            }
        } catch (Exception e) {
            Logger.error("LocalDictParser", e);
            metaData = null;
        }
        return metaData;
    }

    /**
     * Same layout as parseMemoLine. With two tabs a fresh MemoWord replaces the one passed in;
     * with fewer, the passed object comes back unchanged; an exception, such as one from a null
     * entry, gives null.
     */
    public static MemoWord fillMemoLine(MemoWord metaData, String entry, boolean fullParsed) {
        try {
            int firstSplitPos = entry.indexOf('\t');
            int secondSplitPos = entry.indexOf('\t', firstSplitPos + 1);
            if (secondSplitPos != -1 && firstSplitPos != -1) {
                metaData = new MemoWord();
                String pronCode = entry.substring(0, firstSplitPos);
                metaData.setPronunciation(pronCode);
                if ((secondSplitPos - firstSplitPos) > 1) {
                    metaData.setKey(entry.substring(firstSplitPos + 1, secondSplitPos));
                }
                String word = entry.substring(secondSplitPos + 1);
                metaData.setWord(word);
            }
        } catch (Exception e) {
            Logger.error("LocalDictParser", e);
            metaData = null;
        }
        return metaData;
    }

    /**
     * Splits pronunciation, key and word at the first two tabs; an empty key field leaves the key
     * unset, and fewer than two tabs returns null.
     */
    public static MemoWord parseMemoLine(String entry, boolean fullParsed) {
        MemoWord metaData = null;
        try {
            int firstSplitPos = entry.indexOf('\t');
            int secondSplitPos = entry.indexOf('\t', firstSplitPos + 1);
            if (secondSplitPos != -1 && firstSplitPos != -1) {
                metaData = new MemoWord();
                String pronCode = entry.substring(0, firstSplitPos);
                metaData.setPronunciation(pronCode);
                if ((secondSplitPos - firstSplitPos) > 1) {
                    metaData.setKey(entry.substring(firstSplitPos + 1, secondSplitPos));
                }
                String word = entry.substring(secondSplitPos + 1);
                metaData.setWord(word);
            }
        } catch (Exception e) {
            Logger.error("LocalDictParser", e);
            metaData = null;
        }
        return metaData;
    }

}

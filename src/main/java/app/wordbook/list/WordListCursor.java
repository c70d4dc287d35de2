/*
 * Tracks a position in one of two word index lists from DictionaryManager, the main or the sub
 * list chosen by open, along with the keys found for the current word. open loads that list once
 * and rereads the marked set and familiarity counts for a book, and setIndex moves within the
 * active list. reloadKeys fetches index bytes for the current word, turns them into keys and
 * empties the memo cache, after which the position-based getters read per-key data. close drops
 * all loaded data, so open and reloadKeys must run again before further use.
 */
package app.wordbook.list;

import app.dao.MemoDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.ByteConverter;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordListCursor {
    private String dictName = null;
    private boolean useMain = true;
    private boolean finished = false;

    /**
     * Each list keeps its own position, so switching lists with open returns to where that list
     * was left.
     */
    private int mainIndex = 0;
    private int subIndex = 0;

    private List<String> mainWords = null;
    private List<String> subWords = null;
    private Map<String, MemoWord> cachedMemos = null;
    private List<String> keys = null;
    private Set<String> marked = null;
    private Map<String, Integer> counts = null;

    public int getWordCount(int position) {
        String value = this.getKeyAt(position);
        // Keys missing from the counts, or a cursor with no counts loaded, report 1.
        if (!StringTool.isEmptyString(value) && counts != null && counts.containsKey(value)) {
            return counts.get(value);
        }
        return 1;
    }

    public int getSize() {
        List<String> list = useMain ? mainWords : subWords;
        if (!StringTool.isListEmpty(list)) {
            return list.size();
        }
        return 0;
    }

    public int getKeyCount() {
        return keys != null ? keys.size() : 0;
    }

    public String getWordAt(int position) {
        if (position >= 0 && position < getSize()) {
            return (useMain ? mainWords : subWords).get(position);
        }
        return null;
    }

    public int getIndex() {
        return useMain ? mainIndex : subIndex;
    }

    public String getCurrentWord() {
        List<String> list = useMain ? mainWords : subWords;
        int targetIndex = useMain ? mainIndex : subIndex;
        // An index at or beyond the list size yields null.
        if (!StringTool.isListEmpty(list) && targetIndex < list.size()) {
            return list.get(targetIndex);
        }
        return null;
    }

    public String getKeyAt(int position) {
        if (position >= 0 && position < getKeyCount()) {
            return keys.get(position);
        }
        return null;
    }

    public MemoWord getMemoAt(int position) {
        MemoWord word = null;
        String value = this.getKeyAt(position);
        if (!StringTool.isEmptyString(value)) {
            // reloadKeys must have succeeded first, since it creates the cache this writes to. A
            // null lookup result is cached but still counts as a miss, so it is fetched again next
            // time.
            if (null == cachedMemos || null == cachedMemos.get(value)) {
                word = DictionaryManager.getInstance().getMemoWord(String.valueOf(value));
                cachedMemos.put(value, word);
            } else {
                word = cachedMemos.get(value);
                if (null == word) {
                    word = DictionaryManager.getInstance().getMemoWord(String.valueOf(value));
                    cachedMemos.put(value, word);
                }
            }
        }
        return word;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isMarkedAt(int position) {
        String key = getKeyAt(position);
        if (!StringTool.isEmptyString(key) && marked != null) {
            return marked.contains(key);
        }
        return false;
    }

    public void open(String book, boolean isMain) {
        this.dictName = book;
        this.useMain = isMain;
        if (isMain) {
            // A list that is already loaded is kept, even for a different book, while the marked
            // set and counts below are reread on every call.
            if (mainWords == null) {
                mainWords = DictionaryManager.getInstance().getIndexList(useMain);
            }
        } else if (subWords == null) {
            subWords = DictionaryManager.getInstance().getIndexList(useMain);
        }
        marked = MemoDao.getHistoryUwids();
        counts = MemoDao.getFamiliarLevelMap(book);
    }

    public void close() {
        if (mainWords != null) {
            mainWords.clear();
            mainWords = null;
        }
        if (subWords != null) {
            subWords.clear();
            subWords = null;
        }
        if (cachedMemos != null) {
            cachedMemos.clear();
            cachedMemos = null;
        }
        if (keys != null) {
            keys.clear();
            keys = null;
        }
        if (marked != null) {
            marked.clear();
            marked = null;
        }
        if (counts != null) {
            counts.clear();
            counts = null;
        }
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setIndex(int index) {
        if (useMain) {
            mainIndex = index;
        } else {
            subIndex = index;
        }
    }

    public void reloadKeys() {
        byte[] bytes = DictionaryManager.getInstance().getIndexData(this.getCurrentWord(), useMain);
        // When no index data comes back, the previous keys and cached memos are left as they were.
        if (bytes != null) {
            keys = ByteConverter.toStringList(bytes);
            // The existing map is reused and emptied, because its cached memos belong to the
            // previous key list.
            cachedMemos = (cachedMemos == null) ? new HashMap<String, MemoWord>() : cachedMemos;
            cachedMemos.clear();
        }
    }
}

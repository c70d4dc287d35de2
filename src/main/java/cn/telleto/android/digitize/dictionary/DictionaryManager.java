package cn.telleto.android.digitize.dictionary;

import app.dao.DictDao;
import app.dictionary.parser.LocalDictParser;
import app.dictionary.parser.SuggestionParser;
import app.res.DatabaseHolder;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.download.OfflineDictInstaller;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The local dictionary: the entries of DictDao's word table (the base dictionary, installed
 * packs and cached lookups), found by key or by uwid. An entry's data is the search reply the
 * server gave for it; its top-level uwid, key, word, def and pron are the entry's memo, read by
 * LocalDictParser as the line "key TAB uwid TAB data". Besides the lookups it gives prefix
 * suggestions and two letter indexes over the keys, main for Latin keys and sub for Chinese ones,
 * that load() builds.
 */
public class DictionaryManager {
    private static final String TAG = "DictionaryManager";

    /** At most this many keys are offered as suggestions for a prefix. */
    private static final int SUGGESTION_LIMIT = 20;

    /** The base dictionary in the assets' dict folder. */
    private static final String BASE_DICTIONARY = "hdlg_ryfylm.dict";

    /**
     * Created on first use, under the class lock.
     */
    private static DictionaryManager instance = null;

    /** First character of a key -> uwids of its keys, in key order; null until loaded. */
    private volatile Map<String, List<String>> mainIndex = null;
    /**
     * Same shape as mainIndex, for the keys StringTool.isSpecialCode accepts.
     */
    private volatile Map<String, List<String>> subIndex = null;

    private DictionaryManager() {
    }

    public static synchronized DictionaryManager getInstance() {
        if (instance == null) {
            instance = new DictionaryManager();
        }
        return instance;
    }

    /**
     * The entry stored under this key, or null when there is none.
     */
    public WordDetail findWord(String key) {
        if (StringTool.isEmptyString(key)) {
            return null;
        }
        // With several entries under one key, whichever row the database returns first is used.
        String uwid = queryString("select uwid from word where key = ? limit 1", key);
        return uwid == null ? null : readEntry(uwid, key);
    }

    /**
     * The entry stored under this uwid, or null when there is none.
     */
    public WordDetail getWordDetailByUwid(String uwid) {
        if (StringTool.isEmptyString(uwid)) {
            return null;
        }
        String key = queryString("select key from word where uwid = ? limit 1", uwid);
        return key == null ? null : readEntry(uwid, key);
    }

    /**
     * The word to show for a text: the key of the entry when the text is an entry's uwid,
     * otherwise the text itself.
     */
    public String getWordDisplay(String text) {
        if (StringTool.isEmptyString(text)) {
            return text;
        }
        String key = queryString("select key from word where uwid = ? limit 1", text);
        return key == null ? text : key;
    }

    /**
     * Suggestions for the keys that start with the prefix (case ignored), in key order. Keys
     * whose entry has no memo give none.
     */
    public List<Suggestion> getSuggestions(String prefix) {
        List<String> keys = new ArrayList<String>();
        if (StringTool.isEmptyString(prefix)) {
            return new ArrayList<Suggestion>();
        }
        // The backslash is escaped first; done later, it would double the escapes added for % and
        // _. For example "a_b" becomes "a\_b%", so the underscore matches only itself.
        String pattern = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // Every "dict_lock" literal is the same interned String, so all methods here share one
        // lock, together with any other code in the process that locks on that literal.
        synchronized ("dict_lock") {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DictDao.getDatabase();
                // SQLite's like ignores case only for ASCII letters.
                cursor = db.rawQuery("select key from word where key like ? escape '\\' order by key limit "
                        + SUGGESTION_LIMIT, new String[]{pattern});
                while (cursor != null && cursor.moveToNext()) {
                    keys.add(cursor.getString(0));
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                DatabaseHolder.closeCursor(cursor);
            }
        }
        // Runs outside the lock; a key with no memo gives no suggestion, so the result can be
        // shorter than the key list.
        return SuggestionParser.lookupSuggestions(keys);
    }

    /**
     * The memo word of the entry with this uwid, or null.
     */
    public MemoWord getMemoWord(String uwid) {
        if (StringTool.isEmptyString(uwid)) {
            return null;
        }
        String key = queryString("select key from word where uwid = ? limit 1", uwid);
        if (key == null) {
            return null;
        }
        // Rebuilds the line "key TAB uwid TAB data" that LocalDictParser reads; the data is ""
        // when the entry cannot be read.
        return LocalDictParser.parseMemoLine(key + "\t" + uwid + "\t" + readData(uwid), true);
    }

    /**
     * Gives the word the memo of the entry stored under key; the word is returned unchanged when
     * there is no such entry.
     */
    public MemoWord loadDefinition(MemoWord word, String key) {
        WordDetail entry = findWord(key);
        // The word keeps its old value unless the entry has a non-empty memo id.
        if (word != null && entry != null && !StringTool.isEmptyString(entry.getMemoId())) {
            word.setWord(entry.getMemoId());
        }
        return word;
    }

    /**
     * The stored page for the key, e.g. a pronunciation lesson saved under "type_key", or null.
     */
    public String getPronHtml(String key) {
        if (StringTool.isEmptyString(key)) {
            return null;
        }
        String uwid = queryString("select uwid from word where key = ? limit 1", key);
        if (uwid == null) {
            return null;
        }
        String data = readData(uwid);
        return StringTool.isEmptyString(data) ? null : data;
    }

    /**
     * The first characters of the main (Latin) or sub (Chinese) keys, in key order; loads the
     * indexes when they are not loaded.
     */
    public List<String> getIndexList(boolean main) {
        Map<String, List<String>> index = getIndex(main);
        return index == null ? new ArrayList<String>() : new ArrayList<String>(index.keySet());
    }

    /**
     * The uwids of the keys under one index entry, each as 4 big-endian bytes, or null when the
     * index has no such entry.
     */
    public byte[] getIndexData(String word, boolean main) {
        Map<String, List<String>> index = getIndex(main);
        // A null word, or a letter the index does not hold, gives null rather than an empty array.
        if (index == null || word == null || !index.containsKey(word)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String uwid : index.get(word)) {
            // load() only indexes uwids that StringTool.isNumeric accepts. Only the low 32 bits
            // are written: 70000 (0x11170) gives 00 01 11 70.
            long value = Long.parseLong(uwid);
            out.write((int) (value >> 24) & 0xFF);
            out.write((int) (value >> 16) & 0xFF);
            out.write((int) (value >> 8) & 0xFF);
            out.write((int) value & 0xFF);
        }
        return out.toByteArray();
    }

    /**
     * True when that index is loaded and holds at least one key.
     */
    public boolean isDictionaryReady(boolean main) {
        // Unlike getIndex, this never triggers a load.
        Map<String, List<String>> index = main ? mainIndex : subIndex;
        return index != null && !index.isEmpty();
    }

    public boolean isIndexReady(boolean main) {
        // A loaded but empty index counts as ready here, so getIndex will not load it again,
        // although isDictionaryReady reports false.
        return (main ? mainIndex : subIndex) != null;
    }

    /**
     * Installs the base dictionary when the word table holds no entries, then reads both indexes
     * from the word table. Only keys with a numeric uwid whose entry carries a word's memo are
     * indexed (the base dictionary's lesson pages are entries too). Nothing is loaded while the
     * word table is missing.
     */
    public void load() {
        synchronized ("dict_lock") {
            // The indexes stay null, so each later index call tries load() again.
            if (!DictDao.isTableReady()) {
                return;
            }
            // Any row at all means entries exist; the base dictionary is installed only into an
            // empty table.
            if (queryString("select uwid from word limit ?", "1") == null) {
                installBaseDictionary();
            }
            Map<String, List<String>> main = new LinkedHashMap<String, List<String>>();
            Map<String, List<String>> sub = new LinkedHashMap<String, List<String>>();
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DictDao.getDatabase();
                cursor = db.rawQuery("select uwid,key from word order by key", null);
                while (cursor != null && cursor.moveToNext()) {
                    String uwid = cursor.getString(0);
                    String key = cursor.getString(1);
                    // Skips empty keys, non-numeric uwids and entries whose data is not a JSON
                    // memo. This costs one DictDao read per row, all under the lock.
                    if (StringTool.isEmptyString(key) || !StringTool.isNumeric(uwid) || !isWord(uwid)) {
                        continue;
                    }
                    Map<String, List<String>> index = StringTool.isSpecialCode(key) ? sub : main;
                    // Lowercased, so "Apple" and "apple" share "a". Order by key is a binary sort,
                    // so the index letters come in first-seen order: "Zoo" before "apple" puts "z"
                    // ahead of "a".
                    String first = key.substring(0, 1).toLowerCase();
                    List<String> uwids = index.get(first);
                    if (uwids == null) {
                        uwids = new ArrayList<String>();
                        index.put(first, uwids);
                    }
                    uwids.add(uwid);
                }
                // Both indexes are swapped in only after a full read; if the read throws, both
                // keep their previous values.
                mainIndex = main;
                subIndex = sub;
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                DatabaseHolder.closeCursor(cursor);
            }
        }
    }

    /**
     * Drops the loaded indexes; the next index call loads them again.
     */
    public void clearAll() {
        // Takes no lock; a load() already running can set the indexes again after this.
        mainIndex = null;
        subIndex = null;
    }

    /**
     * Installs the dictionary that ships in the assets, an offline pack as OfflineDictInstaller
     * reads it, into the word table.
     */
    private void installBaseDictionary() {
        String dir = FileStorage.getCikuDir();
        // If the copy fails, nothing is installed and the table stays empty, so the next load()
        // tries again.
        if (FileStorage.copyAsset("dict", BASE_DICTIONARY, dir)) {
            try {
                int result = new OfflineDictInstaller(DigitizeApplication.getInstance(), BASE_DICTIONARY)
                        .installFromFile(dir + BASE_DICTIONARY);
                Logger.info(TAG, "base dictionary installed: " + result);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // The copy is deleted whether or not the install succeeded.
            FileStorage.deletePath(dir + BASE_DICTIONARY);
        }
    }

    private Map<String, List<String>> getIndex(boolean main) {
        // load() can return without setting the indexes, so the result may still be null.
        if (!isIndexReady(main)) {
            load();
        }
        return main ? mainIndex : subIndex;
    }

    /** True when the entry is a search reply (a JSON object, where a lesson page is HTML) with a memo. */
    private boolean isWord(String uwid) {
        String data = readData(uwid);
        // An unreadable entry has "" as its data, so it is never indexed.
        return data.startsWith("{") && LocalDictParser.parseMemo(data) != null;
    }

    private WordDetail readEntry(String uwid, String key) {
        return LocalDictParser.parseEntry(key + "\t" + uwid + "\t" + readData(uwid));
    }

    /**
     * The entry's data as DictDao decodes it, or "" when it cannot be read.
     */
    private String readData(String uwid) {
        WordDetail stored = DictDao.findDictionaryByUwid(uwid);
        // DictDao hands back the entry's data in the pinyin field.
        return (stored == null || stored.getPinyin() == null) ? "" : stored.getPinyin();
    }

    /**
     * Returns the first column of the first row. No row and a failed query both give null, and
     * callers cannot tell them apart.
     */
    private String queryString(String sql, String arg) {
        synchronized ("dict_lock") {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DictDao.getDatabase();
                cursor = db.rawQuery(sql, new String[]{arg});
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                DatabaseHolder.closeCursor(cursor);
            }
        }
        return null;
    }
}

package cn.telleto.android.digitize.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.dao.DictDao;
import app.res.DatabaseHolder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerTest {

    /** Stores an entry the way a finished lookup is cached: the server's reply, its memo at the top level. */
    private static void store(String uwid, String key, String definition) {
        WordDetail detail = new WordDetail();
        detail.setDictionaryId(uwid);
        detail.setWord(key);
        detail.setPronunciation("1");
        String reply = "{\"status\":\"0\",\"json\":{},\"uwid\":\"" + uwid + "\",\"key\":\"" + key + "\",\"word\":\"" + key
                + "\",\"def\":\"" + definition + "\"}";
        detail.setAudioData(reply.getBytes());
        assertTrue(DictDao.saveDictionary(detail));
    }

    @Before
    public void storeWords() {
        // The database key is built from device values; the test device has no Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DatabaseHolder.initAllTables();
        store("1001", "apple", "苹果");
        store("1002", "apply", "申请");
        store("1003", "banana", "香蕉");
    }

    @After
    public void closeDatabase() {
        DictDao.close();
    }

    @Test
    public void findsAStoredWordByKeyAndByUwid() {
        WordDetail byKey = DictionaryManager.getInstance().findWord("apple");
        assertEquals("1001", byKey.getDictionaryId());
        assertEquals("苹果", byKey.getMemoText());

        WordDetail byUwid = DictionaryManager.getInstance().getWordDetailByUwid("1003");
        assertEquals("banana", byUwid.getWord());
    }

    @Test
    public void aWordThatIsNotStoredIsNotFound() {
        assertNull(DictionaryManager.getInstance().findWord("pear"));
        assertNull(DictionaryManager.getInstance().getWordDetailByUwid("9999"));
    }

    @Test
    public void suggestsTheStoredWordsThatStartWithThePrefix() {
        List<Suggestion> suggestions = DictionaryManager.getInstance().getSuggestions("ap");
        assertEquals(2, suggestions.size());
        assertEquals("apple", suggestions.get(0).getWord());
        assertEquals("申请", suggestions.get(1).getDefinition());
    }
}

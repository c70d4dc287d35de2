package cn.telleto.android.digitize.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.service.DataBusiness;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInSetUp;

/** The local dictionary after the app's first start: the base dictionary's words, by key, by uwid and by prefix. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerTest extends StandInSetUp {

    @Test
    public void findsAWordOfTheBaseDictionaryByKeyAndByUwidAndNoOtherWord() throws Exception {
        // The start fills the word table from the base dictionary, and every lookup below depends
        // on that.
        startTheApp();
        WordDetail byKey = DictionaryManager.getInstance().findWord("apple");
        assertEquals("10001", byKey.getDictionaryId());
        assertEquals("苹果", byKey.getMemoText());
        assertEquals("river", DictionaryManager.getInstance().getWordDetailByUwid("10003").getWord());

        // A word not in the base dictionary gives null for both kinds of lookup, not an empty
        // detail.
        assertNull(DictionaryManager.getInstance().findWord("garden"));
        assertNull(DictionaryManager.getInstance().getWordDetailByUwid("9999"));
    }

    @Test
    public void suggestsTheWordsThatStartWithThePrefix() throws Exception {
        startTheApp();
        List<Suggestion> suggestions = DictionaryManager.getInstance().getSuggestions("ap");
        // Exactly two base words start with "ap", and their order is fixed: apple first, then the
        // one defined as 苹果派.
        assertEquals(2, suggestions.size());
        assertEquals("apple", suggestions.get(0).getWord());
        assertEquals("苹果派", suggestions.get(1).getDefinition());
    }

    @Test
    public void theBaseDictionaryGoesInOnlyWhileTheWordTableIsEmpty() throws Exception {
        // a word looked up before the start keeps its entry
        assertEquals("0", DataBusiness.queryWordByKey("garden", false, "").getStatus());
        // The entry written before the start leaves the word table non-empty, so no base word goes
        // in and apple stays missing.
        startTheApp();
        assertEquals("10007", DictionaryManager.getInstance().findWord("garden").getDictionaryId());
        assertNull(DictionaryManager.getInstance().findWord("apple"));
    }
}

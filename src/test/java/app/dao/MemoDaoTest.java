package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import app.res.DatabaseHolder;
import app.wordbook.list.QueryItem;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.memo.SyncState;
import cn.telleto.android.digitize.tools.DateTool;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoDaoTest {

    /**
     * Stored as the word text; its def comes back from getMoreDefine, as checked below.
     */
    private static final String MEMO = "{\"uwid\":\"u1\",\"key\":\"apple\",\"word\":\"apple\",\"def\":\"苹果\"}";

    /** The memo word a lookup gives, filled in the way BaseWordActivity fills it for a category. */
    private static MemoWord lookedUpWord(MemoCategory category) {
        MemoWord word = new MemoWord();
        word.setKey("u1");
        word.setPronunciation("apple");
        word.setWord(MEMO);
        word.setFamiliarity(1);
        word.setReviewTime(StringTool.getCurrentTime());
        word.setAddTime(word.getReviewTime());
        word.setWordId(1);
        if (category != null) {
            word.setPhrase(category.getSyncTime());
            word.setStatus(category.getParentId());
        }
        return word;
    }

    @Before
    public void createTables() {
        // The database key is built from device values; the test device has no Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DatabaseHolder.initAllTables();
    }

    @After
    public void closeDatabase() {
        // Closed after each test so no open database is carried into the next.
        MemoDao.close();
    }

    @Test
    public void aWordAddedToANewCategoryIsListedCountedAndDeleted() {
        // as MemoCategoryActivity creates a category while nobody is logged in
        MemoCategory category = new MemoCategory();
        category.setParentId(-1);
        category.setName("水果");
        category.setSyncTime("0");
        category.setDescription("0");
        category.setUpdateTime(StringTool.getCurrentTime());
        category.setPosition(1);
        // "scb1" is also the table argument of the word calls below.
        category.setColorHex("scb1");
        assertTrue(MemoDao.insertCategory(category));
        assertTrue(MemoDao.existsCategoryName("0", "水果"));

        assertTrue(MemoDao.addWordToTable(lookedUpWord(category), "scb1"));

        assertTrue(MemoDao.isWordInTable("scb1", "u1"));
        MemoCategory stored = MemoDao.getCategoryByAuthAndId("0", "-1");
        assertEquals("scb1", stored.getColorHex());
        // One added word raises both counts to 1.
        assertEquals(1, stored.getMemoCount());
        assertEquals(1, stored.getCount());

        // as MemoWordActivity lists the category's words: sorted by letter, ascending, no sections
        List<MemoWord> words = MemoDao.getWordsForSync("scb1", "0", -1, 2, false, false);
        assertEquals(1, words.size());
        MemoWord read = words.get(0);
        assertEquals("u1", read.getKey());
        assertEquals("apple", read.getPronunciation());
        assertEquals("苹果", read.getMoreDefine());
        assertEquals(1, read.getFamiliarity());

        // as EditWordActivity deletes the words it listed
        assertTrue(MemoDao.deleteWordsFromTable(words, "scb1"));
        assertFalse(MemoDao.isWordInTable("scb1", "u1"));
        // The category stays, and only its count goes back to 0.
        assertEquals(0, MemoDao.getCategoryByAuthAndId("0", "-1").getMemoCount());
    }

    @Test
    public void aPlanWordIsDueUntilKnownTodayThenAgainOnceItsLevelInDaysHasPassed() {
        String auth = "u100";
        MemoDao.ensurePlanCategories(auth);
        MemoCategory plan = MemoDao.getCategoryByAuthAndId(auth, "1000");
        assertTrue(MemoDao.saveHistory(lookedUpWord(null)));
        // Putting the word in the plan category's table makes it due for review.
        assertTrue(MemoDao.markWordInTable("u1", plan.getColorHex(), auth));
        long now = StringTool.getCurrentTime();

        List<QueryItem> due = MemoDao.getQueryItemsNeededToReview(auth, now);
        assertEquals(1, due.size());
        assertEquals("u1", due.get(0).getKey());
        assertEquals("apple", due.get(0).getWord().getPronunciation());

        // known: the word goes up to level 2 and is not offered again today
        assertTrue(MemoDao.saveReviewProgress(auth, "u1", 1));
        assertEquals(0, MemoDao.countNeededToReview(auth, now));
        // At level 2 the word is due again two days on, not the next day.
        assertEquals(0, MemoDao.countNeededToReview(auth, DateTool.addDays(now, 1)));
        assertEquals(1, MemoDao.countNeededToReview(auth, DateTool.addDays(now, 2)));
    }

    @Test
    public void aCategorysSortAndMarkedPositionAreKeptForTheAccountAndCategory() {
        // as MemoWordActivity marks a start position in a list sorted by letter, descending
        SyncState filter = new SyncState();
        filter.setToken("u100");
        // -2 is the key the lookup below uses; the same account with -3 finds nothing.
        filter.setSyncCount(-2);
        filter.setMaxRetry(1);
        filter.setPendingCount(2);
        filter.setAutoSync(true);
        filter.setVersion(7);
        assertTrue(MemoDao.saveCategoryFilter(filter));

        SyncState read = MemoDao.getCategoryFilter(1, "u100", -2);
        assertEquals(7, read.getVersion());
        assertEquals(2, read.getPendingCount());
        assertTrue(read.isAutoSync());
        // Neither is set above; both are checked as they come back from the stored row.
        assertEquals(2, read.getFailedCount());
        assertTrue(read.isForceSync());
        assertNull(MemoDao.getCategoryFilter(1, "u100", -3));

        // Deleting by the read-back object removes the row.
        assertTrue(MemoDao.deleteCategoryFilter(read));
        assertNull(MemoDao.getCategoryFilter(1, "u100", -2));
    }
}

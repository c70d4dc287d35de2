package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.dao.MemoDao;
import app.service.DataBusiness;

import cn.telleto.android.digitize.dictionary.DictionaryItem;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen, opened from the home tab's search box: a word of the local dictionary is
 * looked up on the stand-in, shown and kept in the history, whose row shows it again.
 */
@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest extends StandInJobs {

    @Before
    public void aWordInTheLocalDictionary() throws Exception {
        // a lookup keeps the entry in the local dictionary, as an installed pack does
        DataBusiness.queryWordByKey("apple", false, "");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The home tab's search box opens the search screen. */
    private static WordDetailActivity open() throws InterruptedException {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        settle();
        tabs.findViewById(R.id.searchText).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        WordDetailActivity screen = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private static void search(WordDetailActivity screen, String word) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.word_detail_search_text)).setText(word);
        screen.findViewById(R.id.homeRightBtn).performClick();
        settle();
    }

    private static int historySize() {
        List<DictionaryItem> history = MemoDao.getHistoryWordsWithMemo();
        return history == null ? 0 : history.size();
    }

    @Test
    public void aWordSearchedIsShownAndFoundAgainFromTheHistory() throws Exception {
        WordDetailActivity screen = open();
        search(screen, "apple");

        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.dictViewFlipper)).getDisplayedChild());
        assertEquals("apple", ((TextView) screen.findViewById(R.id.wordTV)).getText().toString());
        List<DictionaryItem> history = MemoDao.getHistoryWordsWithMemo();
        assertEquals("10001", history.get(0).getUwid());
        // an emptied box shows the history; its row looks the word up again
        ((EditText) screen.findViewById(R.id.word_detail_search_text)).setText("");
        assertEquals(2, ((ViewFlipper) screen.findViewById(R.id.dictViewFlipper)).getDisplayedChild());
        ListView historyList = (ListView) screen.findViewById(R.id.historyListView);
        assertEquals(history.size(), historyList.getAdapter().getCount());
        historyList.performItemClick(historyList.getAdapter().getView(0, null, historyList), 0, 0);
        settle();
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.dictViewFlipper)).getDisplayedChild());
        assertEquals("apple", ((EditText) screen.findViewById(R.id.word_detail_search_text)).getText().toString());
    }

    @Test
    public void aWordOutsideTheLocalDictionaryIsReportedMissing() throws Exception {
        WordDetailActivity screen = open();
        int kept = historySize();
        search(screen, "zebra");

        assertEquals(app.getString(R.string.home_no_word), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, historySize());
    }
}

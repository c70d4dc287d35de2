package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.dao.MemoDao;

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
 * The search screen after a first start, opened from the home tab's search box: a word of the base
 * dictionary is suggested while typed, looked up on the stand-in, shown with its definition and
 * sound and kept in the history, whose row shows it again; Chinese text finds the words it glosses.
 */
@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest extends StandInJobs {

    @Before
    public void aFirstStart() throws Exception {
        // Every test starts after a first start, so the base dictionary's words are installed
        // before the search screen opens.
        startTheApp();
    }

    /** A tap on the home tab's search box opens the search screen. */
    private static WordDetailActivity open() throws InterruptedException {
        // The forHome extra opens the tabs on the home tab. Settling lets its first loads finish
        // before the search box is tapped.
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        settle();
        tap(tabs.findViewById(R.id.searchText));
        // The tap only records the intent it starts. The screen is built from that intent, so it
        // gets the same extras the app passes.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        WordDetailActivity screen = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private static void search(WordDetailActivity screen, String word) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.word_detail_search_text)).setText(word);
        // The header's right button runs the search, and settling waits for the lookup to be
        // shown.
        screen.findViewById(R.id.homeRightBtn).performClick();
        settle();
    }

    /** The text of every text view under the view. */
    private static String textOf(View view) {
        // A text view ends the walk. Each text ends in a newline so the texts of neighbouring
        // views don't join into false matches for contains.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        // A view that is neither a text view nor a group adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static int historySize() {
        List<DictionaryItem> history = MemoDao.getHistoryWordsWithMemo();
        // A store with no history yet may give null, which counts as zero so before and after
        // sizes can be compared.
        return history == null ? 0 : history.size();
    }

    @Test
    public void aWordSearchedIsShownWithItsDefinitionAndFoundAgainFromTheHistory() throws Exception {
        WordDetailActivity screen = open();
        search(screen, "river");

        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.dictViewFlipper);
        // Child 0 of the flipper is the definition page.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("river", ((TextView) screen.findViewById(R.id.wordTV)).getText().toString());
        assertTrue(textOf(flipper.getChildAt(0)), textOf(flipper.getChildAt(0)).contains("河；江"));
        List<DictionaryItem> history = MemoDao.getHistoryWordsWithMemo();
        // The searched word heads the history under its uwid 10003, the same number that names its
        // sound file.
        assertEquals("10003", history.get(0).getUwid());
        // an emptied box shows the history; its row looks the word up again
        ((EditText) screen.findViewById(R.id.word_detail_search_text)).setText("");
        // Emptying the box switches the flipper to child 2, the history page, without another
        // search.
        assertEquals(2, ((ViewFlipper) screen.findViewById(R.id.dictViewFlipper)).getDisplayedChild());
        ListView historyList = (ListView) screen.findViewById(R.id.historyListView);
        assertEquals(history.size(), historyList.getAdapter().getCount());
        // The row is taken from the adapter, so the click does not rest on the list being laid
        // out.
        historyList.performItemClick(historyList.getAdapter().getView(0, null, historyList), 0, 0);
        settle();
        assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.dictViewFlipper)).getDisplayedChild());
        assertEquals("river", ((EditText) screen.findViewById(R.id.word_detail_search_text)).getText().toString());
    }

    @Test
    public void typingSuggestsTheDictionarysWordsAndATapShowsOne() throws Exception {
        WordDetailActivity screen = open();
        ((EditText) screen.findViewById(R.id.word_detail_search_text)).setText("le");
        ListView suggestions = (ListView) screen.findViewById(R.id.suggestionListView);
        // Of the base dictionary's words, "le" matches only learn.
        assertEquals(1, suggestions.getAdapter().getCount());
        View row = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("learn", ((TextView) row.findViewById(R.id.suggestionWordTV)).getText().toString());

        suggestions.performItemClick(row, 0, 0);
        settle();
        assertEquals("learn", ((TextView) screen.findViewById(R.id.wordTV)).getText().toString());
        assertTrue(textOf(screen.findViewById(R.id.dictViewFlipper)).contains("学习；学会"));
    }

    @Test
    public void aWordOutsideTheLocalDictionaryIsReportedMissingWithoutALookup() throws Exception {
        WordDetailActivity screen = open();
        // The counts are read before the search because the first start has already sent requests.
        int kept = historySize();
        int sent = server.requests().size();
        search(screen, "zebra");

        // The home_no_word toast reports a word the local dictionary lacks.
        assertEquals(app.getString(R.string.home_no_word), ShadowToast.getTextOfLatestToast());
        assertEquals(kept, historySize());
        // Only the requests sent after the search are checked, and none of them may be search.php.
        assertTrue(server.requests().subList(sent, server.requests().size()).stream()
                .noneMatch(r -> r.path.endsWith("/dict/search.php")));
    }

    @Test
    public void aWordsSoundButtonFetchesItsBritishSound() throws Exception {
        WordDetailActivity screen = open();
        search(screen, "river");
        screen.findViewById(R.id.soundIV).performClick();
        // The sound file is named from the uwid, "uk", the word and "b". The request is polled for
        // because it is not sent by the time the click returns.
        waitFor("the sound request", () -> lastRequest("/10003_uk_river_b.mp3") != null);
    }

    @Test
    public void chineseTextFindsTheWordsWhoseGlossHoldsIt() throws Exception {
        WordDetailActivity screen = open();
        search(screen, "河");

        String shown = textOf(screen.findViewById(R.id.dictViewFlipper));
        assertTrue(shown, shown.contains("river") && shown.contains("河；江"));
        // Chinese text goes to search.php as q instead of being matched locally.
        assertEquals("河", lastRequest("/dict/search.php").param("q"));
    }
}

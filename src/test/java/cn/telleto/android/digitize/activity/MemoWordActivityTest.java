package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.MemoDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The words of one word book: shown, sorted, and given a familiarity. */
@RunWith(RobolectricTestRunner.class)
public class MemoWordActivityTest extends StandInJobs {

    /** The words the list shows, in order, without the group headers. */
    private static List<String> shownWords(MemoWordActivity screen) {
        // This walks the adapter, not the visible children, so rows scrolled out of view are
        // counted as well.
        ListView list = screen.findViewById(R.id.wordListView);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MemoWord word = (MemoWord) list.getAdapter().getItem(i);
            if (!word.isGroupHeader()) {
                // As these tests use it, the word's key is read through getPronunciation.
                words.add(word.getPronunciation());
            }
        }
        return words;
    }

    /** The row of the first word shown (the list starts with a group header). */
    private static View firstWordRow(MemoWordActivity screen) {
        ListView list = screen.findViewById(R.id.wordListView);
        // Children cover only the visible rows, so each child maps to adapter position
        // firstVisible + i; this returns null if every visible row is a header.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!((MemoWord) list.getAdapter().getItem(list.getFirstVisiblePosition() + i)).isGroupHeader()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aBookOpensWithItsWords() throws Exception {
        MemoCategory book = newBook("水果", "0");
        keep(book, "apple", "river");

        MemoWordActivity screen = openBook(book);

        assertEquals("水果", ((TextView) screen.findViewById(R.id.centerTitle)).getText().toString());
        // Only which words are shown is checked here, so the order is compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("apple", "river")), new HashSet<>(shownWords(screen)));
    }

    @Test
    public void theWordsCanBeSortedByLetter() throws Exception {
        MemoCategory book = newBook("字母", "0");
        keep(book, "river", "apple", "quick");
        MemoWordActivity screen = openBook(book);

        screen.findViewById(R.id.memoExpandBtn).performClick();
        // The sort menu is a popup window, so it is found through the application's shadow.
        View sorts = shadowOf(app).getLatestPopupWindow().getContentView();
        sorts.findViewById(R.id.sortByLetter_ATOZ).performClick();
        // The list is polled until it shows the expected order.
        waitFor("the list is sorted a to z", () -> shownWords(screen).equals(Arrays.asList("apple", "quick", "river")));

        screen.findViewById(R.id.memoExpandBtn).performClick();
        sorts.findViewById(R.id.sortByLetter_ZTOA).performClick();
        waitFor("the list is sorted z to a", () -> shownWords(screen).equals(Arrays.asList("river", "quick", "apple")));
    }

    @Test
    public void aFamiliarityPickedForAWordIsKept() throws Exception {
        MemoCategory book = newBook("熟悉度", "0");
        keep(book, "apple");
        MemoWordActivity screen = openBook(book);

        firstWordRow(screen).findViewById(R.id.familiarIV).performClick();
        // The familiarity buttons belong to the menu that the tap on familiarIV opened.
        screen.findViewById(R.id.familiarBtn03).performClick();

        assertEquals(screen.getString(R.string.memo_modify_familiar_success), ShadowToast.getTextOfLatestToast());
        // Button 3 stores level 3 for the no-account uid "0", under the key "10001".
        assertEquals(Integer.valueOf(3), MemoDao.getFamiliarLevelMap("0").get("10001"));
    }

    @Test
    public void aMarkedStartPositionIsThereWhenTheBookIsOpenedAgain() throws Exception {
        MemoCategory book = newBook("标记", "0");
        keep(book, "apple");
        MemoWordActivity screen = openBook(book);
        // A new book has no start mark.
        assertEquals(View.GONE, firstWordRow(screen).findViewById(R.id.markIV).getVisibility());

        firstWordRow(screen).findViewById(R.id.familiarIV).performClick();
        screen.findViewById(R.id.markBtn).performClick();

        // The mark is kept in storage, so a fresh screen still shows it.
        MemoWordActivity again = openBook(book);
        assertEquals(View.VISIBLE, firstWordRow(again).findViewById(R.id.markIV).getVisibility());
    }
}

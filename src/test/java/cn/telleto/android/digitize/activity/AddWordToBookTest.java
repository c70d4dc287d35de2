package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.view.MyImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BaseWordActivity's "add the word to a word book", through the add icon of the word page. */
@RunWith(RobolectricTestRunner.class)
public class AddWordToBookTest extends StandInJobs {

    /** The word page of "apple" (looked up before, so kept in the dictionary), once the word is shown. */
    private WordDetailActivity wordPage() throws Exception {
        // The lookup runs before the page opens, so the page finds "apple" among the words already
        // kept.
        DataBusiness.queryWordByKey("apple", false, "");
        Intent intent = new Intent(app, WordDetailActivity.class)
                .putExtra("extra_mode", false).putExtra("extra_search_key", "apple")
                .putExtra("extra_show_search_title", false).putExtra("extra_quick_search", false);
        WordDetailActivity page = Robolectric.buildActivity(WordDetailActivity.class, intent).setup().get();
        // The add icon takes the word's id, "10001", only once the entry is shown, and the book
        // checks below look for that id.
        waitFor("the word is shown", () -> {
            MyImageView add = page.findViewById(R.id.addToScb);
            return add != null && "10001".equals(add.getName());
        });
        return page;
    }

    private static void tapAdd(WordDetailActivity page) {
        page.findViewById(R.id.addToScb).performClick();
    }

    @Test
    public void withNoBookTheWordGoesIntoTheBookNamedThen() throws Exception {
        WordDetailActivity page = wordPage();

        tapAdd(page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_content_edittext)).setText("水果");
        dialog.findViewById(R.id.sureBtn).performClick();

        assertEquals(page.getString(R.string.memo_addword_success), ShadowToast.getTextOfLatestToast());
        // With no book before the tap, the book the dialog makes is taken to be the first
        // category.
        MemoCategory book = MemoDao.getAllCategories().get(0);
        assertEquals("水果", book.getName());
        assertTrue(MemoDao.isWordInTable(book.getColorHex(), "10001"));
    }

    @Test
    public void theWordGoesIntoTheBookPickedAndIntoThePlan() throws Exception {
        MemoCategory fruit = newBook("水果", "0");
        MemoCategory words = newBook("单词", "0");
        WordDetailActivity page = wordPage();

        tapAdd(page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView books = dialog.findViewById(R.id.dialog_list);
        // The book is found by name rather than by the order the books were made in, and row 0 is
        // never picked.
        for (int i = 1; i < books.getAdapter().getCount(); i++) {
            if (((MemoCategory) books.getAdapter().getItem(i)).getName().equals("单词")) {
                // getChildAt counts laid-out rows, so using i as the adapter position holds only
                // while the list is not scrolled.
                books.performItemClick(books.getChildAt(i), i, i);
            }
        }
        dialog.findViewById(R.id.sureBtn).performClick();

        assertEquals(page.getString(R.string.memo_addword_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MemoDao.isWordInTable(words.getColorHex(), "10001"));
        assertFalse(MemoDao.isWordInTable(fruit.getColorHex(), "10001"));
        // "add to my plan" is ticked for a word not yet in it
        assertTrue(MemoDao.isWordInTable(MemoListHelper.getOrCreatePlan("0").getColorHex(), "10001"));
    }

    @Test
    public void aWordAlreadyInTheBookIsNotAddedTwice() throws Exception {
        MemoCategory fruit = newBook("水果", "0");
        // "apple" is already in the only book, so adding it again must be refused.
        keep(fruit, "apple");
        WordDetailActivity page = wordPage();

        tapAdd(page);
        // No row is picked, so this rests on the dialog's default choice being the only book.
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();

        assertEquals(page.getString(R.string.memo_addword_repeat), ShadowToast.getTextOfLatestToast());
    }
}

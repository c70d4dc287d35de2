package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import app.dao.MemoDao;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deleting and moving the words of a book, on the edit screen the book's word list opens. */
@RunWith(RobolectricTestRunner.class)
public class EditWordActivityTest extends StandInJobs {

    /** Opens the book's word list and its edit button, as a user does. */
    private ActivityController<EditWordActivity> editWordsOf(MemoCategory book) throws Exception {
        MemoWordActivity words = openBook(book);
        words.findViewById(R.id.right_btn).performClick();
        // The edit screen is built from the intent the word list started.
        return Robolectric.buildActivity(EditWordActivity.class, shadowOf(words).getNextStartedActivity()).setup();
    }

    /** Ticks the row of the word with this key. */
    private static void tick(EditWordActivity screen, String key) {
        ListView list = screen.findViewById(R.id.wordEditListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i is the row at the first visible position plus i in the adapter.
            MemoWord word = (MemoWord) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            // Group headers are not words and are skipped; the key is compared with
            // getPronunciation.
            if (!word.isGroupHeader() && key.equals(word.getPronunciation())) {
                list.getChildAt(i).findViewById(R.id.wordDelte).performClick();
            }
        }
    }

    @Test
    public void aTickedWordIsDeletedFromTheBookOnceConfirmed() throws Exception {
        MemoCategory book = newBook("水果", "0");
        keep(book, "apple", "river");
        ActivityController<EditWordActivity> controller = editWordsOf(book);
        EditWordActivity screen = controller.get();
        tick(screen, "river");

        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();

        assertEquals(screen.getString(R.string.memo_delword_success), ShadowToast.getTextOfLatestToast());
        // Rows are checked by id: "10003" for river, "10001" for apple.
        assertFalse(MemoDao.isWordInTable(book.getColorHex(), "10003"));
        assertTrue(MemoDao.isWordInTable(book.getColorHex(), "10001"));
        // the word list reloads when it comes back
        controller.pause();
        assertTrue(DigitizeApplication.getInstance().isBootCompleted());
    }

    @Test
    public void aTickedWordMovesToTheBookPicked() throws Exception {
        MemoCategory from = newBook("水果", "0");
        MemoCategory to = newBook("河流", "0");
        keep(from, "apple", "river");
        EditWordActivity screen = editWordsOf(from).get();
        tick(screen, "river");

        screen.findViewById(R.id.btn_recaterlory).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView books = dialog.findViewById(R.id.dialog_list);
        // Only one book is offered: the other book, not the one the word is moved from.
        assertEquals(1, books.getAdapter().getCount());
        books.performItemClick(books.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.sureBtn).performClick();

        assertEquals(screen.getString(R.string.move_word_success), ShadowToast.getTextOfLatestToast());
        assertFalse(MemoDao.isWordInTable(from.getColorHex(), "10003"));
        assertTrue(MemoDao.isWordInTable(to.getColorHex(), "10003"));
    }
}

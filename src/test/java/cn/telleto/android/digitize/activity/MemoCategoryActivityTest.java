package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.AccountInfo;
import app.dao.DictDao;
import app.dao.MemoDao;
import app.res.DatabaseHolder;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.tools.FileStorage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The word-book tab: making a book, opening one, syncing the books of the signed-in account (up and down). */
@RunWith(RobolectricTestRunner.class)
public class MemoCategoryActivityTest extends StandInJobs {

    /** The tab as the bottom bar shows it. */
    private Fragment openTab() {
        // The bottom bar is opened as for the home screen.
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        // Idling the main looper lets the fragment switch commit, so the lookup below finds the
        // word-book tab.
        tabs.findViewById(R.id.bottom_layout2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** Taps the tab's sync button and waits for the sync to report success. */
    private static void sync(Fragment tab, String what) throws InterruptedException {
        // Clearing old toasts keeps an earlier success toast from ending the wait at once.
        ShadowToast.reset();
        tab.getView().findViewById(R.id.left_rectangle_btn).performClick();
        waitFor(what, () -> tab.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the name into the add dialog and confirms it. */
    private static void name(String name) {
        // The latest dialog is the add dialog that the tap just before opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_content_edittext)).setText(name);
        dialog.findViewById(R.id.sureBtn).performClick();
    }

    @Test
    public void aNewBookIsListedUnderNoAccount() {
        Fragment tab = openTab();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noCategoryView).getVisibility());

        tab.getView().findViewById(R.id.addScbBtn01).performClick();
        name("四级词汇");

        assertEquals(tab.getString(R.string.category_add_success), ShadowToast.getTextOfLatestToast());
        ListView list = tab.getView().findViewById(R.id.categoryListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        MemoCategory book = (MemoCategory) list.getAdapter().getItem(0);
        assertEquals("四级词汇", book.getName());
        // A book made with no account ("0") has a sync time of "0", and it is stored under the
        // same "0" uid.
        assertEquals("0", book.getSyncTime());
        assertTrue(MemoDao.existsCategoryName("0", "四级词汇"));
    }

    @Test
    public void aNameAlreadyUsedIsRefusedAndTheDialogStays() {
        newBook("四级词汇", "0");
        Fragment tab = openTab();
        ListView list = tab.getView().findViewById(R.id.categoryListView);
        // the add button of the list's last row
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.addScbBtn02).performClick();

        // This is the same name as the book made above.
        name("四级词汇");

        assertEquals(tab.getString(R.string.category_exists), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the name can be changed there.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The refused name added no second book.
        assertEquals(1, MemoDao.getAllCategories().size());
    }

    @Test
    public void tappingABookWithWordsOpensItsWordList() {
        MemoCategory book = newBook("水果", "0");
        keep(book, "apple");
        Fragment tab = openTab();
        ListView list = tab.getView().findViewById(R.id.categoryListView);

        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(MemoWordActivity.class.getName(), opened.getComponent().getClassName());
        // The book's parent id goes to the word list as a string, along with the uid of the book's
        // owner.
        assertEquals("" + book.getParentId(), opened.getStringExtra("extra_cate_id"));
        assertEquals("0", opened.getStringExtra("extra_uid"));
    }

    @Test
    public void syncSendsTheSignedInAccountsBooks() throws Exception {
        AccountInfo me = logIn("13800000061", "secret1");
        newBook("同步词汇", me.uid);
        sync(openTab(), "the sync is done");
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/scb/sync.php")
                && "syncScb".equals(r.param("action")) && r.param("postdata").contains("\"name\":\"同步词汇\"")));
        // the book now has the id the server gave it
        MemoCategory book = MemoDao.getCategories(me.uid, false, false).get(0);
        assertEquals("同步词汇", book.getName());
        assertTrue(book.getParentId() > 3000000);
    }

    @Test
    public void aBookMadeOnAnotherDeviceComesDownWithItsWordsWhichAreNotAskedForAgain() throws Exception {
        AccountInfo me = logIn("13800000062", "secret1");
        keep(newBook("花园", me.uid), "garden");
        sync(openTab(), "the book is up");
        // this device now starts over with no books and no words
        MemoDao.close();
        assertTrue(new File(FileStorage.getDatabasePath("scb.db")).delete());
        DatabaseHolder.initAllTables();
        // With the word gone from the dictionary, its definition can only come back through the
        // server's words reply.
        DictDao.getDatabase().execSQL("delete from word where key = ?", new Object[] {"garden"});

        Fragment fresh = openTab();
        sync(fresh, "the book is down");
        // The last sync call asked for the words of the downloaded book.
        assertTrue(lastRequest("/scb/sync.php") != null && "syncWords".equals(lastRequest("/scb/sync.php").param("action")));
        MemoCategory book = MemoDao.getCategories(me.uid, false, false).get(0);
        ListView list = openBook(book).findViewById(R.id.wordListView);
        View garden = list.getAdapter().getView(1, null, list); // after the group header
        assertEquals("garden", ((TextView) garden.findViewById(R.id.memoKeyView)).getText().toString());
        assertEquals("n. 花园；菜园", ((TextView) garden.findViewById(R.id.wordMoreDefineTV)).getText().toString());

        sync(fresh, "the next sync");
        // The second sync finds the words already stored, so the whole run holds only one words
        // request.
        assertEquals(1, server.requests().stream().filter(r -> "syncWords".equals(r.param("action"))).count());
    }
}

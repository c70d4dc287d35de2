package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.dao.MemoDao;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Renaming and deleting word books, on the edit screen the word-book tab opens. */
@RunWith(RobolectricTestRunner.class)
public class EditCatergloryActivityTest extends StandInJobs {

    private EditCatergloryActivity screen;
    private ListView list;

    @Before
    public void openFromTheTab() {
        // Two books, so that a name clash can be tried and a delete can leave exactly one.
        newBook("四级词汇", "0");
        newBook("六级词汇", "0");
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        // bottom_layout2 is the word-book tab, whose right button opens the edit screen.
        tabs.findViewById(R.id.bottom_layout2).performClick();
        // Runs the pending fragment transaction so that the tab can be found below.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = tabs.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        tab.getView().findViewById(R.id.right_btn).performClick();
        Intent edit = shadowOf(tabs).getNextStartedActivity();
        screen = Robolectric.buildActivity(EditCatergloryActivity.class, edit).setup().get();
        list = screen.findViewById(R.id.categoryEditListView);
    }

    /**
     * Tests take names by position, since the list order is not assumed to follow the order the
     * books were made in.
     */
    private String nameAt(int position) {
        return ((MemoCategory) list.getAdapter().getItem(position)).getName();
    }

    private void rename(int position, String name) {
        // getChildAt counts laid-out rows; it matches the position only while the list is not
        // scrolled.
        list.getChildAt(position).findViewById(R.id.renameCategroy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_content_edittext)).setText(name);
        dialog.findViewById(R.id.sureBtn).performClick();
    }

    @Test
    public void aRenamedBookKeepsItsNewName() {
        String old = nameAt(0);

        rename(0, "考研词汇");

        assertEquals(screen.getString(R.string.category_rename_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MemoDao.existsCategoryName("0", "考研词汇"));
        // The old name must be gone, not kept next to the new one.
        assertFalse(MemoDao.existsCategoryName("0", old));
    }

    @Test
    public void aBookCannotTakeTheNameOfAnother() {
        String other = nameAt(1);

        rename(0, other);

        assertEquals(screen.getString(R.string.category_exists), ShadowToast.getTextOfLatestToast());
        // A refused rename leaves the first book's name as it was.
        assertTrue(MemoDao.existsCategoryName("0", nameAt(0)));
    }

    @Test
    public void aTickedBookIsDeletedOnceConfirmed() {
        String doomed = nameAt(1);
        // Ticks the second book for deletion; the delete itself waits on the confirm.
        list.getChildAt(1).findViewById(R.id.categoryDelte).performClick();

        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();

        assertEquals(screen.getString(R.string.category_delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(MemoDao.existsCategoryName("0", doomed));
        // The list must drop the deleted row as well as the store.
        assertEquals(1, list.getAdapter().getCount());
    }
}

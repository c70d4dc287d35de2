package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.UserDao;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The offline pack screen: the list comes from the stand-in; a download is for buyers only, so an
 * unpaid reader's tap fetches nothing and opens the buy prompt, which leads to the purchase screen;
 * with an order stored, the tap downloads the pack and its row turns to downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOffLineDownActivityTest extends StandInJobs {

    @Test
    public void anUnpaidReaderSeesThePacksButIsAskedToBuyBeforeADownload() throws Exception {
        NewOffLineDownActivity screen = Robolectric.buildActivity(NewOffLineDownActivity.class).setup().get();
        // Waits for the pack list request to finish, so the adapter is filled.
        settle();

        ListView list = (ListView) screen.findViewById(R.id.ciku_list);
        ListAdapter packs = list.getAdapter();
        assertEquals(1, packs.getCount());
        View row = packs.getView(0, null, list);
        assertEquals("en_basic", ((TextView) row.findViewById(R.id.ciku_name)).getText().toString());

        // Counting requests before the tap shows whether the tap sends anything.
        int before = server.requests().size();
        row.findViewById(R.id.downloadBtn).performClick();
        settle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.ciku_down_nobuy),
                ((TextView) prompt.findViewById(R.id.dialog_content_text)).getText().toString());
        assertTrue(DigitizeApplication.getInstance().getDownloadTasks().isEmpty());
        // The unpaid tap starts no download task and does not make the app ready.
        assertFalse(DigitizeApplication.getInstance().isAppReady());
        assertEquals(before, server.requests().size());

        // the prompt's button leads to the purchase screen
        prompt.findViewById(R.id.sureBtn).performClick();
        assertEquals(ProductTradeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBuyersDownloadTurnsItsRowToDownloaded() throws Exception {
        startTheApp();
        // A stored order makes the reader count as a buyer.
        UserDao.replaceOrderInfo("order-1", "token-1");
        // Free space is reported for the data directory, so the pack is allowed to download.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000); // room for the pack
        NewOffLineDownActivity screen = Robolectric.buildActivity(NewOffLineDownActivity.class).setup().get();
        settle();
        ListView list = (ListView) screen.findViewById(R.id.ciku_list);
        // The real child row is used, not a fresh adapter view, so its state text updates as the
        // download runs.
        list.getChildAt(0).findViewById(R.id.downloadBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick(); // not on Wi-Fi: confirm

        String downloaded = app.getString(R.string.ciku_downed);
        // The download finishes later, so the row's state text is polled.
        waitFor("the row shows the pack downloaded", () -> downloaded.equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.state)).getText().toString()));
        assertTrue(lastRequest("/ciku/en_basic.dict") != null);
    }
}

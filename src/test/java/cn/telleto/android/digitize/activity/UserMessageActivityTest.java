package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.account.DownloadRecord;
import app.dao.UserDao;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The feedback screen: a message typed and sent reaches the stand-in and stands in the list. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest extends StandInJobs {

    /** Lets the screen's request run on its own thread and its answer reach the main thread. */
    private static void settle(int requestsBefore, StandInServer server, int requests) throws InterruptedException {
        // Waits up to 100 passes of 50 ms (5 s) for the expected number of requests. It then idles
        // the looper for about a second more so the answer is handled.
        for (int i = 0; i < 100 && server.requests().size() < requestsBefore + requests; i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSentMessageShowsInTheListAndTheInputEmpties() throws Exception {
        UserMessageActivity screen = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        // Opening the screen sends one request of its own; it is let finish before anything is
        // typed.
        settle(0, server, 1);

        EditText input = (EditText) screen.findViewById(R.id.msgInputET);
        // Leading and trailing spaces are trimmed before the message is listed and stored; the
        // inner space stays.
        input.setText("  查不到 river  ");
        int before = server.requests().size();
        screen.findViewById(R.id.msgSubmitBtn).performClick();
        settle(before, server, 1);

        ListAdapter list = ((ListView) screen.findViewById(R.id.msgListView)).getAdapter();
        assertEquals(1, list.getCount());
        assertEquals("查不到 river", ((DownloadRecord) list.getItem(0)).getPath());
        assertEquals("", input.getText().toString());
        // The sent message is also stored in the user database.
        assertEquals("查不到 river", UserDao.getUserMessages().get(0).getPath());
    }
}

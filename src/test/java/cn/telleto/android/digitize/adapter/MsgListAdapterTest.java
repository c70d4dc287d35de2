package cn.telleto.android.digitize.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import app.account.DownloadRecord;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgListAdapterTest {

    /**
     * A DownloadRecord carries one message. The path holds the text and the size holds the sender:
     * 1 for the user, 2 for a reply.
     */
    private DownloadRecord message(String text, int sender) {
        DownloadRecord record = new DownloadRecord();
        record.setPath(text);
        record.setSize(sender);
        // A fixed timestamp keeps the row's time the same on every run.
        record.setTimestamp(1L);
        return record;
    }

    @Test
    public void userMessagesSitRightAndRepliesLeft() {
        MsgListAdapter adapter = new MsgListAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(message("你好", 1)));
        // addItems appends to the list set by setItems, giving 2 rows.
        adapter.addItems(Arrays.asList(message("已收到", 2)));
        assertEquals(2, adapter.getCount());

        View mine = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.msgRightTV).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.msgLeftTV).getVisibility());
        assertEquals("你好", ((TextView) mine.findViewById(R.id.msgRightTV)).getText().toString());

        // A recycled row is laid out again for the other sender.
        View reply = adapter.getView(1, mine, null);
        // Both sides are checked because a recycled row keeps the visibility set for its last
        // sender.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.msgLeftTV).getVisibility());
        assertEquals(View.GONE, reply.findViewById(R.id.msgRightTV).getVisibility());
        assertEquals("已收到", ((TextView) reply.findViewById(R.id.msgLeftTV)).getText().toString());

        // A null list empties the adapter instead of failing.
        adapter.setItems(null);
        assertEquals(0, adapter.getCount());
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.account.DownloadRecord;
import app.dao.UserDao;
import app.res.DatabaseHolder;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppMetaData;

import com.welderex.network.api.WelderexNetworkApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The feedback screen: a message typed and sent reaches the stand-in and stands in the list. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {

    private Application app;
    private StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DatabaseHolder.initAllTables();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
    }

    @After
    public void stopTheStandIn() {
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
    }

    /** Lets the screen's request run on its own thread and its answer reach the main thread. */
    private static void settle(int requestsBefore, StandInServer server, int requests) throws InterruptedException {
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
        settle(0, server, 1);

        EditText input = (EditText) screen.findViewById(R.id.msgInputET);
        input.setText("  查不到 river  ");
        int before = server.requests().size();
        screen.findViewById(R.id.msgSubmitBtn).performClick();
        settle(before, server, 1);

        ListAdapter list = ((ListView) screen.findViewById(R.id.msgListView)).getAdapter();
        assertEquals(1, list.getCount());
        assertEquals("查不到 river", ((DownloadRecord) list.getItem(0)).getPath());
        assertEquals("", input.getText().toString());
        assertEquals("查不到 river", UserDao.getUserMessages().get(0).getPath());
    }
}

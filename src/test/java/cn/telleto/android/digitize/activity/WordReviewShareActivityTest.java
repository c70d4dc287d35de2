package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.res.DatabaseHolder;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppMetaData;

import com.welderex.network.api.WelderexNetworkApi;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The summary a finished review opens on: today's reviewed words and the days in a row. */
@RunWith(RobolectricTestRunner.class)
public class WordReviewShareActivityTest {

    private Application app;
    private StandInServer server;

    @Before
    public void aWordDueInThePlan() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DatabaseHolder.initAllTables();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
        DigitizeApplication.getInstance().initSdks();
        WordDetail apple = DataBusiness.queryWordByKey("apple", false, "");
        assertTrue(MemoDao.saveHistory(apple.getMemoItem()));
        MemoDao.markWordInTable(apple.getDictionaryId(), MemoListHelper.getOrCreatePlan(null).getColorHex(), "0");
    }

    @After
    public void stopTheStandIn() {
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
        MemoDao.close();
        DictDao.close();
        UserDao.closeDatabase();
    }

    private static String text(WordReviewShareActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aFinishedReviewSummarisesTodayAndCloses() throws Exception {
        WordReviewActivity review = Robolectric.buildActivity(WordReviewActivity.class).setup().get();
        review.findViewById(R.id.btn_known).performClick();
        Intent summary = shadowOf(review).getNextStartedActivity();

        WordReviewShareActivity screen = Robolectric.buildActivity(WordReviewShareActivity.class, summary).setup().get();
        for (int i = 0; i < 50 && text(screen, R.id.review_days_info).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(text(screen, R.id.review_today_info), text(screen, R.id.review_today_info).startsWith("今天复习了1个单词"));
        assertEquals("已连续学习1天", text(screen, R.id.review_days_info));
        screen.findViewById(R.id.right_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The summary a finished review opens on: today's reviewed words and the days in a row. */
@RunWith(RobolectricTestRunner.class)
public class WordReviewShareActivityTest extends StandInJobs {

    /**
     * Saving the word's history and marking it in the current plan gives the review screen a word
     * to show, which the click below then answers.
     */
    @Before
    public void aWordDueInThePlan() throws Exception {
        WordDetail apple = DataBusiness.queryWordByKey("apple", false, "");
        assertTrue(MemoDao.saveHistory(apple.getMemoItem()));
        MemoDao.markWordInTable(apple.getDictionaryId(), MemoListHelper.getOrCreatePlan(null).getColorHex(), "0");
    }

    private static String text(WordReviewShareActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aFinishedReviewSummarisesTodayAndCloses() throws Exception {
        WordReviewActivity review = Robolectric.buildActivity(WordReviewActivity.class).setup().get();
        review.findViewById(R.id.btn_known).performClick();
        // The summary is opened with the intent the review screen itself started, so it gets the
        // same extras.
        Intent summary = shadowOf(review).getNextStartedActivity();

        WordReviewShareActivity screen = Robolectric.buildActivity(WordReviewShareActivity.class, summary).setup().get();
        // The day count fills in later: up to 50 rounds of 50 ms real sleep for other threads,
        // plus 100 ms of main-looper time for posted work.
        for (int i = 0; i < 50 && text(screen, R.id.review_days_info).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // the word known today is counted, at whatever time of day it was reviewed
        assertEquals("今天复习了1个单词，累计学习了1个单词", text(screen, R.id.review_today_info));
        assertEquals("已连续学习1天", text(screen, R.id.review_days_info));
        screen.findViewById(R.id.right_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesTheSummary() {
        // Built with no intent, so back must close the screen even without review extras.
        WordReviewShareActivity screen = Robolectric.buildActivity(WordReviewShareActivity.class).setup().get();

        pressBack(screen);

        assertTrue(screen.isFinishing());
    }
}

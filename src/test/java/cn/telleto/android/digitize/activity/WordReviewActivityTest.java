package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.StringTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reviewing the plan's due word: known is stored and ends the review; unknown brings it back. */
@RunWith(RobolectricTestRunner.class)
public class WordReviewActivityTest extends StandInJobs {

    @Before
    public void aWordDueInThePlan() throws Exception {

        // looked up, kept in the history and put in the plan of a reader who is not signed in
        WordDetail apple = DataBusiness.queryWordByKey("apple", false, "");
        assertTrue(MemoDao.saveHistory(apple.getMemoItem()));
        // "0" is the uid of a reader who is not signed in, as the counts below use it.
        MemoDao.markWordInTable(apple.getDictionaryId(), MemoListHelper.getOrCreatePlan(null).getColorHex(), "0");
    }

    private static String title(WordReviewActivity screen) {
        return ((TextView) screen.findViewById(R.id.centerTitle)).getText().toString();
    }

    @Test
    public void aDueWordMarkedKnownIsStoredAndTheReviewEndsOnTheSummary() {
        WordReviewActivity screen = Robolectric.buildActivity(WordReviewActivity.class).setup().get();
        // The title shows reviewed and total counts: 0 of 1 at the start.
        assertEquals(String.format(app.getString(R.string.word_review_title), 0, 1), title(screen));

        screen.findViewById(R.id.look_word_detail).performClick();
        screen.findViewById(R.id.btn_known).performClick();

        assertEquals(0, MemoDao.countNeededToReview("0", StringTool.getCurrentTime()));
        // known at its first review: one level up from the start
        assertEquals(Integer.valueOf(2), MemoDao.getFamiliarLevelMap("0").get("10001"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WordReviewShareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_review_over", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWordMarkedUnknownComesBackUntilItIsKnown() {
        WordReviewActivity screen = Robolectric.buildActivity(WordReviewActivity.class).setup().get();

        screen.findViewById(R.id.btn_unknown).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(1, MemoDao.countNeededToReview("0", StringTool.getCurrentTime()));
        // Unknown leaves the level at its start value of 1 and keeps the word due.
        assertEquals(Integer.valueOf(1), MemoDao.getFamiliarLevelMap("0").get("10001"));

        screen.findViewById(R.id.btn_known).performClick();
        assertEquals(0, MemoDao.countNeededToReview("0", StringTool.getCurrentTime()));
        // known only on a later try the same day: no level up
        assertEquals(Integer.valueOf(1), MemoDao.getFamiliarLevelMap("0").get("10001"));
        // Knowing the last due word ends the review.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesTheReview() {
        WordReviewActivity screen = Robolectric.buildActivity(WordReviewActivity.class).setup().get();

        // Back is sent as key events, the way the device sends it, not as a direct call.
        pressBack(screen);

        assertTrue(screen.isFinishing());
    }
}

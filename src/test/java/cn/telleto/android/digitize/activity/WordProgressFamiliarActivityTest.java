package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One familiarity level of the plan, opened from the plan tab: its words, and the plan mark. */
@RunWith(RobolectricTestRunner.class)
public class WordProgressFamiliarActivityTest extends StandInJobs {

    @Before
    public void twoReviewedWordsInThePlan() throws Exception {
        // The plan's colour hex is what marks a word as being in that plan. Null asks for the plan
        // of a reader who is not signed in.
        String plan = MemoListHelper.getOrCreatePlan(null).getColorHex();
        for (String key : new String[] {"apple", "river"}) {
            WordDetail word = DataBusiness.queryWordByKey(key, false, "");
            assertTrue(MemoDao.saveHistory(word.getMemoItem()));
            // "0" is the user id of a reader who is not signed in, used by every DAO call in these
            // tests.
            MemoDao.markWordInTable(word.getDictionaryId(), plan, "0");
        }
        // reviewed, as WordReviewActivity stores the answers: apple known (level 2), river not (level 1)
        assertTrue(MemoDao.saveReviewProgress("0", "10001", 1));
        assertTrue(MemoDao.saveReviewProgress("0", "10003", 0));
    }

    @Test
    public void theSecondLevelListsTheKnownWordAndItsMarkTakesItOutOfThePlanAndBack() throws Exception {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        tabs.findViewById(R.id.bottom_layout3).performClick();
        settleAsTimePasses();
        // planFamiliarView2 opens level 2. The level travels as the familiar extra, whose default
        // of 0 makes a missing extra fail.
        tabs.findViewById(R.id.planFamiliarView2).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("familiar", 0));
        WordProgressFamiliarActivity screen = Robolectric.buildActivity(WordProgressFamiliarActivity.class, opened)
                .setup().get();
        settleAsTimePasses();

        ListView list = (ListView) screen.findViewById(R.id.word_progress_list);
        ListAdapter rows = list.getAdapter();
        // Only apple is at level 2.
        assertEquals(1, rows.getCount());
        // The row's mark takes only that row's word out of the plan. River stays in.
        View mark = rows.getView(0, null, list).findViewById(R.id.img_is_plan);
        mark.performClick();
        assertFalse(MemoDao.getPlanUwids("0").contains("10001"));
        assertTrue(MemoDao.getPlanUwids("0").contains("10003"));

        // A second click on a newly built row puts apple back, so the mark toggles.
        rows.getView(0, null, list).findViewById(R.id.img_is_plan).performClick();
        assertTrue(MemoDao.getPlanUwids("0").contains("10001"));
    }
}

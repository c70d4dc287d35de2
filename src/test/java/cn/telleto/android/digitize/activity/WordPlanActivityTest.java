package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.dao.MemoDao;
import app.service.DataBusiness;

import cn.telleto.android.digitize.hdlg_ryfylm.R;


import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The word plan: from the empty plan tab's "new plan", the searched words are all added to the plan;
 * back on the tab the plan counts them and its button starts their review.
 */
@RunWith(RobolectricTestRunner.class)
public class WordPlanActivityTest extends StandInJobs {

    @Before
    public void twoWordsInTheHistory() throws Exception {
        // looked up and shown, which keeps them in the history, as WordDetailActivity does
        assertTrue(MemoDao.saveHistory(DataBusiness.queryWordByKey("apple", false, "").getMemoItem()));
        assertTrue(MemoDao.saveHistory(DataBusiness.queryWordByKey("river", false, "").getMemoItem()));
    }

    private static BottomTabActivity planTab() throws InterruptedException {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        tabs.findViewById(R.id.bottom_layout3).performClick();
        settleAsTimePasses();
        return tabs;
    }

    @Test
    public void theHistoryWordsAddedToANewPlanAreCountedAndReadyForReview() throws Exception {
        BottomTabActivity tabs = planTab();
        // no plan yet: the empty panel's "new plan"
        tabs.findViewById(R.id.create_new_plan).performClick();
        Intent planIntent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(WordPlanActivity.class.getName(), planIntent.getComponent().getClassName());

        WordPlanActivity plan = Robolectric.buildActivity(WordPlanActivity.class, planIntent).setup().get();
        settleAsTimePasses();
        plan.findViewById(R.id.add_all_word).performClick();
        settleAsTimePasses();
        assertEquals(2, MemoDao.countMemosInCurrentPlan("0"));

        tabs = planTab();
        assertEquals("2", ((TextView) tabs.findViewById(R.id.numberOfWordsInPlan)).getText().toString());
        TextView start = (TextView) tabs.findViewById(R.id.start_word_plan_review);
        assertEquals(String.format(app.getString(R.string.home_review_plan_tip), 2), start.getText().toString());
        start.performClick();
        assertEquals(WordReviewActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingThePlanWhileItsWordsAreAddedKeepsThemAndCrashesNothing() throws Exception {
        BottomTabActivity tabs = planTab();
        tabs.findViewById(R.id.create_new_plan).performClick();
        ActivityController<WordPlanActivity> plan = Robolectric.buildActivity(WordPlanActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup();
        settleAsTimePasses();

        // a slow database: its lock (MemoDao's) stays busy until the user has left the screen, or
        // the screen, while it closes, waits for the words to be written
        Thread screenThread = Thread.currentThread();
        CountDownLatch busy = new CountDownLatch(1), leaving = new CountDownLatch(1), left = new CountDownLatch(1);
        Thread database = new Thread(() -> {
            synchronized ("scbdb_lock") {
                busy.countDown();
                while (left.getCount() > 0 && (leaving.getCount() > 0 || screenThread.getState() != Thread.State.BLOCKED)) {
                    Thread.yield();
                }
            }
        });
        database.start();
        busy.await();
        plan.get().findViewById(R.id.add_all_word).performClick();
        Thread worker = null;
        for (int i = 0; i < 200 && worker == null; i++) {
            Thread.sleep(50);
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(t.getValue()).contains("markWordsInTable")) {
                    worker = t.getKey();
                }
            }
        }
        assertNotNull("the worker writing the words", worker);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        worker.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        leaving.countDown();
        plan.pause().stop().destroy();
        left.countDown();
        worker.join(10000);
        assertEquals("[]", crashes.toString());
        assertEquals(2, MemoDao.countMemosInCurrentPlan("0"));
    }
}

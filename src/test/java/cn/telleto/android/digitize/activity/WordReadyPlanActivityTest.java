package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.dao.MemoDao;
import app.service.DataBusiness;
import app.wordbook.list.MemoListHelper;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.memo.MemoWord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The words of the plan, opened from the plan tab's count: not yet remembered, or remembered. */
@RunWith(RobolectricTestRunner.class)
public class WordReadyPlanActivityTest extends StandInJobs {

    @Before
    public void twoWordsInThePlanOneRemembered() throws Exception {
        // The plan is the one of a reader who is not signed in. Both words are kept in the history
        // and marked into it under user "0".
        String plan = MemoListHelper.getOrCreatePlan(null).getColorHex();
        for (String key : new String[] {"apple", "river"}) {
            WordDetail word = DataBusiness.queryWordByKey(key, false, "");
            assertTrue(MemoDao.saveHistory(word.getMemoItem()));
            MemoDao.markWordInTable(word.getDictionaryId(), plan, "0");
        }
        // apple at the top level, remembered, as a plan sync stores it
        assertTrue(MemoDao.saveFamiliarLevel("0", "10001", 5));
    }

    private static List<String> shownWords(WordReadyPlanActivity screen) {
        ListAdapter rows = ((ListView) screen.findViewById(R.id.word_ready_plan_list)).getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            MemoWord row = (MemoWord) rows.getItem(i);
            // Group headers and null items carry no word and are skipped.
            if (row != null && !row.isGroupHeader()) {
                // getKey gives the uwid, so rows compare as 10003 for river and 10001 for apple.
                words.add(row.getKey());
            }
        }
        return words;
    }

    @Test
    public void thePlanListsTheWordsNotYetRememberedAndTheFilterSwitchesToTheRememberedOnes() throws Exception {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        tabs.findViewById(R.id.bottom_layout3).performClick();
        settleAsTimePasses();
        // Tapping the plan's count opens the list of its words.
        tabs.findViewById(R.id.numberOfWordsInPlan).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        WordReadyPlanActivity screen = Robolectric.buildActivity(WordReadyPlanActivity.class, opened).setup().get();
        settleAsTimePasses();
        // it opens on the words not yet remembered
        TextView filter = (TextView) screen.findViewById(R.id.plan_remember_filter_text);
        // The filter label counts 1 unremembered word, river.
        assertEquals(String.format(app.getString(R.string.rememver_no_text), 1), filter.getText().toString());
        List<String> notRemembered = shownWords(screen);
        assertEquals(1, notRemembered.size());
        assertEquals("10003", notRemembered.get(0));

        screen.findViewById(R.id.plan_remember_filter_btn).performClick();
        // The filter opens a popup. Its select_memeber_yes_layout switches the list to the
        // remembered words.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_memeber_yes_layout).performClick();
        settleAsTimePasses();
        List<String> remembered = shownWords(screen);
        assertEquals(1, remembered.size());
        assertEquals("10001", remembered.get(0));
        // The label switches to the remembered text, with apple's count of 1.
        assertEquals(String.format(app.getString(R.string.rememver_yes_text), 1), filter.getText().toString());
    }
}

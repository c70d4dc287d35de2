package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The word index from the home tab after a first start: the initials of the base dictionary's
 * words (not of its lesson pages); an initial, then a word under it, shows the word.
 */
@RunWith(RobolectricTestRunner.class)
public class WordIndexActivityTest extends StandInJobs {

    @Before
    public void aFirstStart() throws Exception {
        // The index lists the base dictionary's words, which the first start installs.
        startTheApp();
    }

    private static void tapRow(ListView list, int position) {
        // The position is passed both as position and as id, so a listener reading either one sees
        // the same row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aWordPickedUnderItsInitialOpensInTheSearchScreen() throws Exception {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        settle();
        // The home tab's study_word opens the word index through an intent, which is caught and
        // built below.
        tabs.findViewById(R.id.study_word).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        WordIndexActivity index = Robolectric.buildActivity(WordIndexActivity.class, opened).setup().get();
        settle();

        ListView initials = (ListView) index.findViewById(R.id.word_index_list);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < initials.getAdapter().getCount(); i++) {
            letters.append(((TextView) initials.getAdapter().getView(i, null, initials).findViewById(R.id.index_text)).getText());
        }
        // There is one letter per initial that has a word, in list order. Adding a word with a new
        // initial changes this string.
        assertEquals("ABLQR", letters.toString());

        // Position 4 is R, whose only word is river.
        tapRow(initials, 4);
        ListView words = (ListView) index.findViewById(R.id.word_intro_list);
        assertEquals(1, words.getAdapter().getCount());
        tapRow(words, 0);

        Intent search = shadowOf(index).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), search.getComponent().getClassName());
        // True is the default, so a missing extra fails here. The detail screen opened from the
        // index hides its search title.
        assertFalse(search.getBooleanExtra("extra_show_search_title", true));
        WordDetailActivity shown = Robolectric.buildActivity(WordDetailActivity.class, search).setup().get();
        settle();
        assertEquals("river", ((TextView) shown.findViewById(R.id.wordTV)).getText().toString());
    }
}

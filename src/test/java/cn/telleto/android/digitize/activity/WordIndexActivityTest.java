package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.service.DataBusiness;

import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The word index from the home tab: an initial, then a word under it, shows the word. */
@RunWith(RobolectricTestRunner.class)
public class WordIndexActivityTest extends StandInJobs {

    @Before
    public void twoWordsInTheLocalDictionary() throws Exception {
        // lookups keep the entries in the local dictionary, as an installed pack does
        DataBusiness.queryWordByKey("apple", false, "");
        DataBusiness.queryWordByKey("river", false, "");
        // the index over them, as the app builds it when it starts
        DictionaryManager.getInstance().load();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aWordPickedUnderItsInitialOpensInTheSearchScreen() throws Exception {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        settle();
        tabs.findViewById(R.id.study_word).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        WordIndexActivity index = Robolectric.buildActivity(WordIndexActivity.class, opened).setup().get();
        settle();

        ListView initials = (ListView) index.findViewById(R.id.word_index_list);
        assertEquals(2, initials.getAdapter().getCount());
        TextView second = (TextView) initials.getAdapter().getView(1, null, initials).findViewById(R.id.index_text);
        assertEquals("R", second.getText().toString());

        tapRow(initials, 1);
        ListView words = (ListView) index.findViewById(R.id.word_intro_list);
        assertEquals(1, words.getAdapter().getCount());
        tapRow(words, 0);

        Intent search = shadowOf(index).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("extra_show_search_title", true));
        WordDetailActivity shown = Robolectric.buildActivity(WordDetailActivity.class, search).setup().get();
        settle();
        assertEquals("river", ((TextView) shown.findViewById(R.id.wordTV)).getText().toString());
    }
}

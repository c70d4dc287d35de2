package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.dao.DictDao;

import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.fragment.PronTrainFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pronunciation training from the home tab: the first lesson's page comes from the local
 * dictionary pack with its asset links, and the column menu turns the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PronTrainActivityTest extends StandInJobs {

    private static final String LESSON = "<html><body><p>元音</p><img src='@base_url/a.png'/></body></html>";

    @Before
    public void aVowelLessonInTheDictionary() throws Exception {
        // a lesson page stored under its type, as a dictionary pack carries it
        WordDetail lesson = new WordDetail();
        lesson.setDictionaryId("20001");
        lesson.setWord("vowel");
        lesson.setPronunciation("1");
        lesson.setAudioData(LESSON.getBytes());
        assertTrue(DictDao.saveDictionary(lesson));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theFirstLessonShowsWithItsAssetsAndTheMenuTurnsThePage() throws Exception {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        settle();
        tabs.findViewById(R.id.study_pron).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        PronTrainActivity training = Robolectric.buildActivity(PronTrainActivity.class, opened).setup().get();
        settle();

        Fragment first = training.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof PronTrainFragment);
        WebView page = (WebView) first.getView().findViewById(R.id.web_view);
        assertEquals(LESSON.replace("@base_url", "file:///android_asset/resource/pron_trained"),
                shadowOf(page).getLastLoadDataWithBaseURL().data);

        ViewGroup menu = (ViewGroup) ((ViewGroup) training.findViewById(R.id.horiItemMenu)).getChildAt(0);
        menu.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) training.findViewById(R.id.vpViewPager1)).getCurrentItem());
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.telleto.android.digitize.fragment.PronTrainFragment;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.webview.DictWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pronunciation training from the home tab after a first start: the first lesson's page comes
 * from the base dictionary, a link on it opens its detail page, and the column menu turns the
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PronTrainActivityTest extends StandInJobs {

    @Before
    public void aFirstStart() throws Exception {
        // A first start runs before each test, so the base dictionary is in place.
        startTheApp();
    }

    @Test
    public void theFirstLessonShowsItsLinkOpensADetailPageAndTheMenuTurnsThePage() throws Exception {
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        // Waits while time passes, so delayed work on the tab has run.
        settleAsTimePasses();
        tabs.findViewById(R.id.study_pron).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        // The started activity is only recorded, so it is built here from the intent that was
        // sent.
        PronTrainActivity training = Robolectric.buildActivity(PronTrainActivity.class, opened).setup().get();
        settleAsTimePasses();

        Fragment first = training.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof PronTrainFragment);
        WebView page = (WebView) first.getView().findViewById(R.id.web_view);
        // The lesson page is loaded as data with a base URL, so its HTML is read from the last
        // such load.
        String lesson = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(lesson, lesson.contains("<h3>元音</h3>"));
        // a tap on the first link hands its data-arg to the bridge, as its onclick does
        Matcher link = Pattern.compile("data-arg='([^']*)' onclick=\"telleto.nativeJump").matcher(lesson);
        assertTrue(lesson, link.find());
        ((DictWebView) shadowOf(page).getJavascriptInterface("telleto")).nativeJump(link.group(1));
        Intent detail = shadowOf(training).getNextStartedActivity();
        PronTrainDetailActivity shown = Robolectric.buildActivity(PronTrainDetailActivity.class, detail).setup().get();
        settleAsTimePasses();
        String detailPage = shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(detailPage, detailPage.contains("/æ/") && detailPage.contains("apple"));

        ViewGroup menu = (ViewGroup) ((ViewGroup) training.findViewById(R.id.horiItemMenu)).getChildAt(0);
        // The third column entry turns the pager to index 2.
        menu.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) training.findViewById(R.id.vpViewPager1)).getCurrentItem());
    }
}

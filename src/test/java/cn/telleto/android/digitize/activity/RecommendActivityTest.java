package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 应用推荐 from the settings tab: the stand-in's list shows with each app's icon, a row's dialog names
 * the app and its download address serves its file; a cached list that is not OK shows nothing offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest extends StandInJobs {

    @Test
    public void theRecommendedAppsShowWithTheirIconsAndARowsDialogLeadsToItsDownload() throws Exception {
        startTheApp();
        // Pictures decode as on a device (native graphics). Robolectric's native runtime sets up its
        // JNI class references on the first file decode and not safely from three threads at once, as
        // the three icons would; one decode here first, on the main thread.
        BitmapFactory.decodeFile(File.createTempFile("warm", ".png").getPath());
        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class,
                new Intent().putExtra("forHome", true)).setup().get();
        tabs.findViewById(R.id.bottom_layout4).performClick();
        // Runs the work the tab switch posted, so the settings page's views exist before its row
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.setting_app_recommend).performClick();
        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.recommend_list);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日单词卡", ((TextView) row.findViewById(R.id.recommend_item_name)).getText().toString());
        // The expected colour of pixel (1, 1) in each row's icon, in list order.
        int[] colours = {0xFF3F7FBF, 0xFFD9822B, 0xFF4CA65A};
        waitFor("each app's icon in its colour", () -> {
            for (int i = 0; i < colours.length; i++) {
                // A row is null until the list has laid it out, so the wait tries again rather
                // than failing.
                View shown = list.getChildAt(i);
                Drawable icon = shown == null ? null : ((ImageView) shown.findViewById(R.id.recommend_item_img)).getDrawable();
                if (!(icon instanceof BitmapDrawable) || ((BitmapDrawable) icon).getBitmap().getPixel(1, 1) != colours[i]) {
                    return false;
                }
            }
            return true;
        });

        list.performItemClick(row, 0, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        String developer = ((TextView) details.findViewById(R.id.recommend_download_dialog_developer)).getText().toString();
        assertTrue(developer, developer.contains("示例工作室"));
        details.findViewById(R.id.recommend_download_dialog_yes).performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().startsWith(server.baseUrl() + "/apps/"));
        try (InputStream file = new URL(download.getDataString()).openStream()) {
            assertTrue(file.read() >= 0);
        }
    }

    @Test
    public void aCachedListThatIsNotOkLeavesTheListEmpty() throws Exception {
        // Writes the cached list that the screen reads when offline. Its status is not OK, so no
        // adapter must be made from it.
        File xml = new File(FileStorage.getBasePath() + "xml/recommend.xml");
        xml.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(xml);
        out.write("<root><status>fail</status></root>".getBytes("UTF-8"));
        out.close();
        ConnectivityManager cm = (ConnectivityManager) DigitizeApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen can use only the cached file.
        shadowOf(cm).setActiveNetworkInfo(null);

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();

        // A null adapter means the list was never filled, which is stricter than a list filled
        // with zero rows.
        assertNull(((ListView) activity.findViewById(R.id.recommend_list)).getAdapter());
    }
}

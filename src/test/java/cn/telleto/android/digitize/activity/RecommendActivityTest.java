package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.FileStorage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Test
    public void aCachedListThatIsNotOkLeavesTheListEmpty() throws Exception {
        File xml = new File(FileStorage.getBasePath() + "xml/recommend.xml");
        xml.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(xml);
        out.write("<root><status>fail</status></root>".getBytes("UTF-8"));
        out.close();
        ConnectivityManager cm = (ConnectivityManager) DigitizeApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();

        assertNull(((ListView) activity.findViewById(R.id.recommend_list)).getAdapter());
    }
}

package app.ids;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void debugTipIdReadsTheAppsOwnString() {
        Context context = RuntimeEnvironment.getApplication();
        // The package name is checked first, so the string below is read from this app's own
        // resources.
        assertEquals("cn.telleto.android.digitize.hdlg_ryfylm", context.getPackageName());
        assertEquals("已切换到调试服务器", context.getString(ResourceIds.debug_change_tips));
    }
}

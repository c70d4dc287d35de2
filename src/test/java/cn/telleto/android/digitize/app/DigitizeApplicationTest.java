package cn.telleto.android.digitize.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import cn.telleto.android.digitize.receiver.NetChangeReceiver;
import cn.telleto.android.digitize.tools.AppMetaData;

import net.selrenix.cache.HttpDnsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DigitizeApplicationTest {

    @Test
    public void initSdksConfiguresTheNetworkAndRegistersTheNetChangeReceiverOnce() {
        DigitizeApplication app = (DigitizeApplication) RuntimeEnvironment.getApplication();
        // Under Robolectric the test application is this app, and getInstance returns that same
        // object.
        assertSame(app, DigitizeApplication.getInstance());

        // initSdks is called twice to show the second call registers no second receiver.
        app.initSdks();
        app.initSdks();

        // The DNS manager's apk id comes from AppMetaData.
        assertEquals(AppMetaData.getApkId(), HttpDnsManager.Companion.getApkId(app));
        int netReceivers = 0;
        // Only NetChangeReceivers listening for CONNECTIVITY_ACTION are counted, because other
        // receivers may be registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NetChangeReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                netReceivers++;
            }
        }
        assertEquals(1, netReceivers);
    }

    @Test
    public void theResumedActivityIsCurrentUntilItPauses() {
        DigitizeApplication app = DigitizeApplication.getInstance();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup resumes the activity, which makes it the current one.
        assertSame(controller.get(), app.getCurrentActivity());

        controller.pause();
        // Pausing is enough to clear the current activity; no stop or destroy is needed.
        assertNull(app.getCurrentActivity());
    }
}

package cn.telleto.android.digitize.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.FileStorage;
import cn.telleto.android.digitize.tools.SettingsStore;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.StandInServer;

/**
 * The self-update's download, started as SettingActivity starts it (its whole path from the
 * update check is in SettingActivityTest): cancelled from its notification, or failing.
 */
@RunWith(RobolectricTestRunner.class)
public class DictServiceTest {

    private Application app;
    private StandInServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one stops it.
        server.stop();
    }

    /** Starts the service as SettingActivity does, with a file the stand-in serves as the APK. */
    private ServiceController<DictService> startDownload(String file) {
        Intent intent = new Intent(app, DictService.class)
                .putExtra("extra_apk_url", server.baseUrl() + file);
        ServiceController<DictService> controller = Robolectric.buildService(DictService.class, intent);
        // Flags 0 and start id 1; the service receives the intent given to buildService.
        controller.create().startCommand(0, 1);
        return controller;
    }

    @Test
    public void cancellingFromTheNotificationStopsTheDownloadAndDropsThePartialFile() throws Exception {
        ServiceController<DictService> controller = startDownload("/ciku/en_basic.dict");
        // The download's notification is posted under id 17, and its content intent is the cancel
        // action.
        Notification shown = shadowOf(notifications).getNotification(17);
        shown.contentIntent.send();
        // Runs the main-thread work the cancel posted before the stopped service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(DictService.class.getName(), stopped.getComponent().getClassName());
        // The cancel raises the stop flag, and destroying the service lowers it again.
        assertTrue(SettingsStore.getInstance().isDictStopFlag());

        // the system then destroys the stopped service
        controller.destroy();
        assertFalse(SettingsStore.getInstance().isDictStopFlag());
        assertFalse(new File(FileStorage.getRootDir() + "hdlg_ryfylm.apk").exists());
        assertNull(shadowOf(notifications).getNotification(17));
        // A cancelled download must open no install screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRestartWithNoIntentStartsNoDownload() {
        // the system restarts a sticky service after its process died with no intent
        DictService service = Robolectric.setupService(DictService.class);
        // Null intent with start id 2, as after a sticky restart.
        service.onStartCommand(null, 0, 2);
        assertNull(shadowOf(notifications).getNotification(17));
    }

    @Test
    public void aFailedDownloadStopsTheServiceWithoutInstalling() throws Exception {
        ServiceController<DictService> controller = startDownload("/ciku/missing.dict");
        // The download runs off the main thread; wait up to 40 × 50 ms = 2 s for it to stop
        // itself.
        for (int i = 0; i < 40 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(new File(FileStorage.getRootDir() + "hdlg_ryfylm.apk").exists());
        // Advances a second of looper time so a delayed install start would already have been
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.account.AccountInfo;
import app.dao.UserDao;

import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;

import cn.telleto.android.digitize.tools.AppMetaData;

import com.welderex.network.api.WelderexNetworkApi;
import com.welderex.policy.ui.UserPolicyAgreeDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.StandInSetUp;

/**
 * The start path as Android runs it: the launcher, the policy dialog, the guide on a first run, the
 * tabs, and on a later launch the start-up requests, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private Application app;
    private StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device has an Android id; the app keys its databases with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
    }

    @After
    public void stopTheStandIn() {
        // Undone before the server stops.
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
    }

    /**
     * Starts the activity the manifest names for the launcher, after checking that it is
     * StartActivity.
     */
    private StartActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Runs the work posted during start-up, such as showing the policy dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * Finds the policy dialog by its class's simple name used as its tag. Returns null when the
     * dialog is not showing, as on a later launch.
     */
    private static View policyButton(StartActivity start, int id) {
        UserPolicyAgreeDialog dialog = (UserPolicyAgreeDialog) start.getSupportFragmentManager()
                .findFragmentByTag(UserPolicyAgreeDialog.class.getSimpleName());
        return dialog == null ? null : dialog.getView().findViewById(id);
    }

    private static void tapLastGuidePage(UserGuidanceActivity guide) {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.awesomepager);
        // Jumps without animation, so the last page is in place after one idle.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks each page the pager holds that has a click listener.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    /**
     * The distinct paths of the requests from index from onwards.
     */
    private Set<String> pathsSeen(int from) {
        Set<String> paths = new HashSet<>();
        List<StandInServer.Request> requests = server.requests();
        for (StandInServer.Request request : requests.subList(from, requests.size())) {
            paths.add(request.path);
        }
        return paths;
    }

    /** First run: agree, the guide, its last page, the four tabs. */
    private void firstRun() throws Exception {
        StartActivity start = launch();
        policyButton(start, R.id.policy_agree).performClick();
        Intent guideIntent = StandInSetUp.nextPage(start);
        assertNotNull(guideIntent);
        assertEquals(UserGuidanceActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(guideIntent.getBooleanExtra("showImage", false));

        UserGuidanceActivity guide = Robolectric.buildActivity(UserGuidanceActivity.class, guideIntent).setup().get();
        tapLastGuidePage(guide);
        Intent tabsIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(BottomTabActivity.class.getName(), tabsIntent.getComponent().getClassName());

        BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class, tabsIntent).setup().get();
        int[] buttons = {R.id.bottom_layout1, R.id.bottom_layout2, R.id.bottom_layout3, R.id.bottom_layout4};
        Class<?>[] pages = {HomeActivity.class, MemoCategoryActivity.class, WordPlanBriefActivity.class, SettingActivity.class};
        // Tab i must show its page under tag tab_tag_(i + 1); for example, the fourth button shows
        // the settings page under tab_tag_4.
        for (int i = 0; i < 4; i++) {
            tabs.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = tabs.getSupportFragmentManager().findFragmentByTag("tab_tag_" + (i + 1));
            assertEquals(pages[i], page.getClass());
            assertTrue(page.isVisible());
        }
    }

    @Test
    public void firstLaunchGoesThroughTheGuideAndTheSecondStraightToTheTabsWithTheStartUpRequests() throws Exception {
        // A fresh install: no installed version and no splash request stored yet.
        SettingsStore.getInstance().setVersionCode(0);
        SettingsStore.getInstance().setStartImageRequestTime(0);
        firstRun();
        // AppInitializer.initApplication ran behind the dialog: the tables are there.
        assertTrue(UserDao.getDatabase().isOpen());
        // the app targets the level its code is written for (file URIs, implicit broadcasts, no channels)
        assertEquals(23, app.getApplicationInfo().targetSdkVersion);

        AccountInfo account = new AccountInfo();
        account.uid = "1001";
        account.auth = "auth-1001";
        account.userName = "reader";
        account.loginType = "4";
        // The login time rides in nickname, as the login handlers store it.
        account.nickname = String.valueOf(System.currentTimeMillis());
        // A logged-in account is saved before the second launch.
        UserDao.saveAccount(account);
        // Requests from the first run are left out of the count.
        int before = server.requests().size();

        StartActivity start = launch();
        // The policy was agreed on the first run, so the dialog does not show again.
        assertNull(policyButton(start, R.id.policy_agree));
        Intent next = StandInSetUp.nextPage(start);
        assertEquals(BottomTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("forHome", false));

        Set<String> paths = pathsSeen(before);
        // Waits up to 100 passes of 100 ms (10 s) for all five start-up paths; other paths may
        // arrive as well.
        for (int i = 0; i < 100 && !paths.containsAll(STARTUP_PATHS); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            paths = pathsSeen(before);
        }
        assertTrue(paths.toString(), paths.containsAll(STARTUP_PATHS));
    }

    /**
     * Only these paths must be seen; their order and any extra paths do not matter.
     */
    private static final Set<String> STARTUP_PATHS = new HashSet<>(Arrays.asList(
            "/clientlog.php", "/scb/sync.php", "/notice.php", "/dict/search.php", "/update.php"));

    @Test
    public void decliningThePolicyStartsNothing() throws Exception {
        StartActivity start = launch();
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into an exception. checkPermission is left empty so that nothing else
        // is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            policyButton(start, R.id.policy_disagree).performClick();
            fail("declining ends the process");
        } catch (SecurityException expected) {
            // The dialog ends the process; here the exit is stopped so the test can look on.
        } finally {
            // Restored in finally, or later tests would run under a manager that blocks exit.
            System.setSecurityManager(previous);
        }
        assertTrue(start.isFinishing());
        // Five seconds of looper time let any delayed start run before the test checks that
        // nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(start).getNextStartedActivity());
        // Declining sends no request at all.
        assertTrue(server.requests().isEmpty());
    }
}

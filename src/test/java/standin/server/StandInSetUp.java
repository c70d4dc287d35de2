package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.account.AccountInfo;
import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.StatisticsDao;
import app.dao.UserDao;
import app.res.DatabaseHolder;
import app.service.DataBusiness;
import app.service.ResponseData;
import cn.telleto.android.digitize.activity.StartActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;
import com.welderex.policy.ui.UserPolicyAgreeDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The set-up the tests that run the app against the stand-in share: the app set up as its start
 * sets it up, its hosts pointing at the stand-in server.
 */
public abstract class StandInSetUp {

    protected Application app;
    protected StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device has an Android id; the app keys its databases with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A statistics handle an earlier test left open points into that test's files.
        DatabaseHolder.closeDatabase(StatisticsDao.getDatabase());
        // Opened again after the close above, so the tables belong to this test's files.
        DatabaseHolder.initAllTables();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        // Every request now goes to the server's base URL; stopTheStandIn undoes this.
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
        // Run last, once the hosts point at the server.
        DigitizeApplication.getInstance().initSdks();
    }

    @After
    public void stopTheStandIn() {
        // Reset before the server stops, so no later request goes to a port that is closed.
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
        // Closed so the next test's set-up opens them again on its own files.
        MemoDao.close();
        DictDao.close();
        UserDao.closeDatabase();
    }

    /**
     * Starts the app from its launcher as a new user does: 同意 on the policy dialog, then the
     * start page's work (which installs the base dictionary) until it opens the next page.
     */
    protected Intent startTheApp() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // Lets the policy dialog be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((UserPolicyAgreeDialog) start.getSupportFragmentManager().findFragmentByTag(UserPolicyAgreeDialog.class.getSimpleName()))
                .getView().findViewById(R.id.policy_agree).performClick();
        Intent next = nextPage(start);
        assertNotNull("the start page opened no next page", next);
        return next;
    }

    /** Runs the start page's work (its own thread, then at least three seconds on screen); the page it opens, or null. */
    public static Intent nextPage(Activity start) throws InterruptedException {
        // Up to 200 rounds, each giving 500 ms of looper time (100 s in all, enough for the
        // three-second wait) and 50 ms of real sleep for the start thread.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(start).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper while requests come back, until the condition holds (or fails after 10 s). */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 400 rounds × 25 ms gives the 10 s limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Delivers results posted after the last check before the final assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** Registers a phone account with the code the SMS stand-in sent and logs it in, as LoginActivity does. */
    protected AccountInfo logIn(String mobile, String password) {
        // The server records a code for the phone, which lastSmsCode then reads for registration.
        WelderexNetworkApi.Companion.requestNetData(app, URLFactory.getRegSmsUrl(mobile), true, true);
        WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getRegisterUrl(mobile, password, mobile, server.lastSmsCode(mobile), true), false, true);
        ResponseData login = new ResponseData();
        login.args = new String[] {mobile, password, null, null};
        DataBusiness.handleLogin(WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getLoginUrl(mobile, password), false, true), login);
        // A failed login fails the test here rather than returning an account that is not signed
        // in.
        assertEquals(DataBusiness.SUCCESS_CODE, login.message);
        return UserDao.getActiveUser();
    }
}

package cn.telleto.android.digitize.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import app.account.AccountInfo;
import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.res.DatabaseHolder;
import app.service.DataBusiness;
import app.service.ResponseData;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The set-up the screen job tests share: the app started as StartActivity starts it, its hosts
 * pointing at the stand-in server.
 */
abstract class StandInJobs {

    protected Application app;
    protected StandInServer server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device has an Android id; the app keys its databases with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DatabaseHolder.initAllTables();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
        DigitizeApplication.getInstance().initSdks();
    }

    @After
    public void stopTheStandIn() throws InterruptedException {
        // A code button counts down on its own thread, one tick a second; a stopped count posts its
        // last tick within the second, which has to land in this test's looper.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        WelderexNetworkApi.Companion.setDebugMode(app, "");
        server.stop();
        MemoDao.close();
        DictDao.close();
        UserDao.closeDatabase();
    }

    /** Registers a phone account with the code the SMS stand-in sent and logs it in, as LoginActivity does. */
    protected AccountInfo logIn(String mobile, String password) {
        WelderexNetworkApi.Companion.requestNetData(app, URLFactory.getRegSmsUrl(mobile), true, true);
        WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getRegisterUrl(mobile, password, mobile, server.lastSmsCode(mobile), true), false, true);
        ResponseData login = new ResponseData();
        login.args = new String[] {mobile, password, null, null};
        DataBusiness.handleLogin(WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getLoginUrl(mobile, password), false, true), login);
        assertEquals(DataBusiness.SUCCESS_CODE, login.message);
        return UserDao.getActiveUser();
    }

    /** A word book made as the word-book tab makes it: a local id from the counter, the account's uid ("0" for none). */
    protected static MemoCategory newBook(String name, String uid) {
        int id = SettingsStore.getInstance().getDefaultIdForCreate();
        MemoCategory book = new MemoCategory();
        book.setParentId(id);
        book.setName(name);
        book.setSyncTime(uid);
        book.setDescription("0");
        book.setUpdateTime(StringTool.getCurrentTime());
        book.setPosition(1);
        book.setColorHex("scb" + System.nanoTime());
        assertTrue(MemoDao.insertCategory(book));
        SettingsStore.getInstance().setDefaultIdForCreate(id - 1);
        return book;
    }

    /** Looks the words up (which keeps them in the dictionary) and keeps them in the book, as a word page adds them. */
    protected static void keep(MemoCategory book, String... words) {
        for (String key : words) {
            MemoWord memo = DataBusiness.queryWordByKey(key, false, "").getMemoItem();
            memo.setFamiliarity(1);
            memo.setReviewTime(StringTool.getCurrentTime());
            memo.setAddTime(memo.getReviewTime());
            memo.setWordId(1);
            memo.setPhrase(book.getSyncTime());
            memo.setStatus(book.getParentId());
            assertTrue(MemoDao.addWordToTable(memo, book.getColorHex()));
        }
    }

    /** Runs the main looper while requests come back, until the condition holds (or fails after 10 s). */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, done.getAsBoolean());
    }

    /** The last request the stand-in got on this path, or null. */
    protected StandInServer.Request lastRequest(String path) {
        StandInServer.Request found = null;
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }
}

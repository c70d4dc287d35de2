package standin.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import app.account.AccountInfo;
import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.StatisticsDao;
import app.dao.UserDao;
import app.res.DatabaseHolder;
import app.service.DataBusiness;
import app.service.ResponseData;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.tools.AppMetaData;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import org.junit.After;
import org.junit.Before;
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
        DatabaseHolder.initAllTables();
        server = new StandInServer().setAppIds(AppMetaData.getApkId(), AppMetaData.getSoftId()).start();
        WelderexNetworkApi.Companion.setDebugMode(app, server.baseUrl());
        DigitizeApplication.getInstance().initSdks();
    }

    @After
    public void stopTheStandIn() {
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
}

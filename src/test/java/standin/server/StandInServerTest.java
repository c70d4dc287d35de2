package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.account.AccountInfo;
import app.account.DownloadRecord;
import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.dictionary.parser.WordParser;
import app.service.DataBusiness;
import app.service.ResponseData;
import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.download.OfflineDictInstaller;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-in server reached as the app reaches its servers: DataBusiness builds the .example
 * URLs, WelderexNetworkApi sends them through the debug host, the app's parsers read the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest extends StandInSetUp {

    @Test
    public void wordsOfTheListAreFoundAndKeptOthersAreNot() {
        WordDetail apple = DataBusiness.queryWordByKey("apple", false, "");
        // A word the server's list holds comes back with status "0" and id "10001".
        assertEquals("0", apple.getStatus());
        assertEquals("10001", apple.getDictionaryId());
        // The first explanation's text is the headword itself.
        assertEquals("apple", apple.getExplanations().get(0).text);
        // the reply passed the serial check and was stored as the cached entry
        assertNotNull(DictDao.findDictionary("apple"));

        // A phrase that starts with a listed word resolves to that word's id.
        WordDetail phrase = DataBusiness.queryWordByKey("apple pie", false, "");
        assertEquals("10001", phrase.getDictionaryId());

        // A word the server does not hold comes back with status "4".
        assertEquals("4", DataBusiness.queryWordByKey("zebra", false, "").getStatus());
    }

    @Test
    public void aPackFileInstallsTheWordsOfItsPack() throws Exception {
        NewOffLineDownActivity screen = Robolectric.buildActivity(NewOffLineDownActivity.class).setup().get();
        // the pack list the screen asks for as it opens comes back within this test, not in the next one's set-up
        waitFor("the pack list", () -> ((ListView) screen.findViewById(R.id.ciku_list)).getAdapter() != null);
        // requestNetFile returns the path it wrote, which is the path it was given.
        String path = app.getFilesDir() + "/en_basic.dict";
        assertEquals(path, WelderexNetworkApi.Companion.requestNetFile(server.baseUrl() + "/ciku/en_basic.dict", path));

        // as NewCiKuListAdapter installs a downloaded ".dict" pack
        screen.installing = true;
        // installFromFile returns 0 on success, and the pack's nine words leave the screen's total
        // at 9.
        assertEquals(0, OfflineDictInstaller.createInstance(screen, "en_basic").installFromFile(path));
        assertEquals(9, screen.total);
        // a word the base dictionary does not hold
        WordDetail garden = WordParser.parseDictionaryResponse(DictDao.findDictionary("garden").getPinyin(), false,
                DataBusiness.SEARCH_TYPE_UTF8);
        assertEquals("10007", garden.getDictionaryId());
        assertEquals("garden", garden.getExplanations().get(0).text);
    }

    @Test
    public void aRegisteredPhoneLogsInUnpaid() {
        // The account's user name is the phone number, and a new account has isBuy 0.
        AccountInfo account = logIn("13800000000", "secret1");
        assertEquals("13800000000", account.userName);
        assertEquals(0, account.isBuy);

        // Same phone, wrong password: handleLogin puts FAIL_CODE in message and the server's
        // reason in data.
        ResponseData refused = new ResponseData();
        refused.args = new String[] {"13800000000", "secret2", null, null};
        DataBusiness.handleLogin(WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.getLoginUrl("13800000000", "secret2"), false, true), refused);
        assertEquals(DataBusiness.FAIL_CODE, refused.message);
        assertEquals("密码错误", refused.data);
    }

    @Test
    public void licenceCodesAndOrdersAreRefused() throws Exception {
        logIn("13900000000", "secret1");
        ResponseData activation = new ResponseData();
        // The active user's auth, then the code to activate.
        activation.args = new String[] {UserDao.getActiveUser().auth, "123456"};
        DataBusiness.activateLicense(activation);
        assertEquals(DataBusiness.FAIL_CODE, activation.message);
        assertEquals("激活码无效", activation.data);

        // The pay host takes an encoded JSON body keyed with the ts that ends its URL.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject body = new JSONObject().put("action", "get").put("ctype", "alipay");
        String order = WelderexNetworkApi.Companion.requestNetData(app,
                URLFactory.PAY_BASE_URL + "order.php?" + ts, body, true, ts);
        assertEquals(0, new JSONObject(order).getInt("state"));
    }

    @Test
    public void wordBooksSyncOnlyForTheSignedInAccount() {
        AccountInfo account = logIn("13700000000", "secret1");
        // The level is saved locally before the sync and must still be there after it.
        assertTrue(MemoDao.saveFamiliarLevel(account.uid, "10002", 3));

        ResponseData sync = new ResponseData();
        sync.args = new Object[] {account.uid, account.auth};
        DataBusiness.syncData(sync);
        assertEquals(DataBusiness.SUCCESS_CODE, sync.message);
        assertEquals(Integer.valueOf(3), MemoDao.getFamiliarLevelMap(account.uid).get("10002"));

        ResponseData stale = new ResponseData();
        // An auth that does not match the signed-in account.
        stale.args = new Object[] {account.uid, "not-signed-in"};
        DataBusiness.syncData(stale);
        assertEquals(DataBusiness.FAIL_CODE, stale.message);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMessageSentIsKeptAndNotSentBackAsNew() {
        ResponseData sent = new ResponseData();
        // One string is sent as a message and then kept in the user's messages with the text as
        // its path.
        sent.args = new String[] {"查不到单词"};
        DataBusiness.queryWordList(sent);
        assertEquals(DataBusiness.SUCCESS_CODE, sent.message);
        assertEquals("查不到单词", UserDao.getUserMessages().get(0).getPath());

        // the inbox asks for what came after the last message held, and nothing did
        ResponseData inbox = new ResponseData();
        inbox.args = new Object[] {true};
        DataBusiness.loadWordList(inbox);
        assertEquals(DataBusiness.SUCCESS_CODE, inbox.message);
        assertEquals(0, ((List<DownloadRecord>) inbox.data).size());
    }
}

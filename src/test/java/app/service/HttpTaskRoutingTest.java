package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.account.AccountInfo;
import app.account.DownloadRecord;
import app.dao.DictDao;
import app.dao.MemoDao;
import app.dao.UserDao;
import app.dictionary.parser.ServerConfigParser;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.download.DownloadInfo;
import cn.telleto.android.digitize.hdlg_ryfylm.R;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.URLFactory;

import com.welderex.network.api.WelderexNetworkApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.StandInSetUp;

/**
 * Each request type reaches its handler: HttpTask run with the number, args and URL its screen
 * passes, against the stand-in server, the result read as the screen's onSuccess2 reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskRoutingTest extends StandInSetUp {

    /** Runs the task and idles the main looper until its listener hears of it; fails on onFailure. */
    private static ResponseData run(int type, Object[] args, String url) throws InterruptedException {
        // These are arrays because the anonymous listener can only capture effectively final
        // locals; it fills them in.
        final ResponseData[] got = new ResponseData[1];
        // A failure is recorded as its type, so 0 means none yet. Every type run here is nonzero.
        final int[] failed = {0};
        HttpTask task = new HttpTask(type, args, new HttpTaskListener() {
            @Override
            public void onSuccess2(int type, ResponseData data) {
                got[0] = data;
            }

            @Override
            public void onFailure(int type) {
                failed[0] = type;
            }
        });
        task.executeTask(url);
        // The loop runs at most 400 rounds of 25 ms, about 10 s. Each round idles the main looper
        // so a posted result can reach the listener.
        for (int i = 0; i < 400 && got[0] == null && failed[0] == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This covers both outcomes: onFailure was heard, or time ran out with no result.
        assertNotNull("task " + type + " failed or timed out", got[0]);
        return got[0];
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** As LoginActivity: the SMS code (27), register (5), then the log-in (3) with the args the register reply carries. */
    private AccountInfo register(String mobile) throws Exception {
        run(27, null, URLFactory.getRegSmsUrl(mobile));
        // The server keeps the code it sent, so the test reads it back instead of receiving an
        // SMS.
        String code = server.lastSmsCode(mobile);
        ResponseData registered = run(5, new String[] {mobile, "secret1", mobile, code},
                URLFactory.getRegisterUrl(mobile, "secret1", mobile, code, true));
        assertEquals(DataBusiness.SUCCESS_CODE, registered.message);

        // Log-in uses the name and password carried in the register reply's args, not the values
        // sent to register.
        String name = (String) registered.args[0];
        String password = (String) registered.args[1];
        ResponseData login = run(3, new String[] {name, password, null, null},
                URLFactory.getLoginUrl(name, password));
        assertEquals(DataBusiness.SUCCESS_CODE, login.message);
        assertEquals(text(R.string.login_success), login.data);
        return UserDao.getActiveUser();
    }

    @Test
    public void signInRequestsReachTheirHandlers() throws Exception {
        AccountInfo me = register("13800000001");
        assertEquals("13800000001", me.userName);

        // registering the same number again: the refusal text is what the screen shows
        ResponseData again = run(5, new String[] {"13800000001", "secret1", "13800000001", "000000"},
                URLFactory.getRegisterUrl("13800000001", "secret1", "13800000001", "000000", true));
        // A number that is already registered is refused with the server's own text, whatever code
        // is sent.
        assertEquals(DataBusiness.FAIL_CODE, again.message);
        assertEquals("该手机号已注册", again.data);

        // BindPhoneActivity: code (27), bind (10), code, unbind (11), args {mobile, auth, uid}
        String phone = "13800000002";
        run(27, null, URLFactory.getBindCodeUrl(phone, me.auth));
        ResponseData bound = run(10, new String[] {phone, me.auth, me.uid},
                URLFactory.getBindMobileUrl(phone, me.auth, server.lastSmsCode(phone)));
        assertEquals(DataBusiness.SUCCESS_CODE, bound.message);
        assertEquals(text(R.string.phone_bind_success), bound.data);
        assertEquals(phone, UserDao.getActiveUser().bindPhone);

        // Unbinding needs a fresh code, so the code is requested again and read back again.
        run(27, null, URLFactory.getBindCodeUrl(phone, me.auth));
        ResponseData unbound = run(11, new String[] {phone, me.auth, me.uid},
                URLFactory.getUnbindMobileUrl(phone, me.auth, server.lastSmsCode(phone)));
        assertEquals(DataBusiness.SUCCESS_CODE, unbound.message);
        assertEquals(text(R.string.phone_unbind_success), unbound.data);
        // After unbinding, bindPhone is an empty string, not null.
        assertEquals("", UserDao.getActiveUser().bindPhone);

        // LoginActivity.loginWithOpenId: QQ (type 0), args {type, openId, nickName, savedUserId, savedSecret}
        ResponseData qq = run(12, new Object[] {0, "OPENID01", "读者", null, null},
                URLFactory.getThirdUserLoginUrl(0, "OPENID01", "读者"));
        assertEquals(DataBusiness.SUCCESS_CODE, qq.message);
        assertEquals(text(R.string.login_success), qq.data);
        // The third-party nickname becomes the user name, and loginType is the numeric type as a
        // string.
        assertEquals("读者", UserDao.getActiveUser().userName);
        assertEquals("0", UserDao.getActiveUser().loginType);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messagesAndFeedbackReachTheirHandlers() throws Exception {
        // UserMessageActivity: send (19) {message}, then the list (21) {hasMessages}
        ResponseData sent = run(19, new Object[] {"查不到单词"}, "");
        // The sent text comes back as the path of the first record in the returned list.
        assertEquals("查不到单词", ((List<DownloadRecord>) sent.data).get(0).getPath());
        ResponseData inbox = run(21, new Boolean[] {true}, "");
        assertTrue(inbox.data instanceof List);
        // The reply carries the request's args back unchanged.
        assertEquals(Boolean.TRUE, inbox.args[0]);

        // FeedbackActivity (4): content, "\n", contact in one message; data is the Boolean it reads
        ResponseData feedback = run(4, null,
                URLFactory.buildMessageSubmitWithDtypeUrl("闪退" + "\n" + "qq 10000", ""));
        assertEquals(Boolean.TRUE, feedback.data);
        List<StandInServer.Request> requests = server.requests();
        // The last request the server saw must hold content and contact joined by the newline.
        assertEquals("闪退\nqq 10000", requests.get(requests.size() - 1).param("content"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateRecommendationsAndPackListReachTheirHandlers() throws Exception {
        // SettingActivity (13) {now}: the parser whose up-to-date text the screen shows
        ResponseData update = run(13, new Object[] {System.currentTimeMillis()},
                URLFactory.getUpdateUrl());
        // Here data is the parser object itself, not a text.
        assertTrue(((ServerConfigParser) update.data).getUpToDate().contains("已是最新版本"));

        // RecommendActivity (24): compared by reference, the list of items
        ResponseData recommend = run(24, null,
                URLFactory.getRecommendUrl(SettingsStore.getInstance().getRecommendVer()));
        // assertSame fails on an equal but different string, where equals would pass.
        assertSame(DataBusiness.SUCCESS_CODE, recommend.message);
        // The server offers three recommendations.
        assertEquals(3, ((List<?>) recommend.data).size());

        // NewOffLineDownActivity (36): the packs offered
        ResponseData packs = run(36, null, URLFactory.getCikubaoUrl());
        assertSame(DataBusiness.SUCCESS_CODE, packs.message);
        assertEquals("en_basic", ((List<DownloadInfo>) packs.data).get(0).packageName);
    }

    @Test
    public void wordPageRequestsReachTheirHandlers() throws Exception {
        // WordDetailActivity: dictionary init (32769) {sdkMode}, then the lookup (25) {word, loggedIn, auth}
        ResponseData init = run(32769, new Object[] {false}, "");
        assertEquals(DataBusiness.SUCCESS_CODE, init.message);
        // The lookup relies on the dictionary init run just before it in this test.
        ResponseData lookup = run(25, new Object[] {"apple", false, ""}, "");
        WordDetail apple = (WordDetail) lookup.data;
        assertEquals("10001", apple.getDictionaryId());
        assertEquals("apple", apple.getExplanations().get(0).text);

        // the session check (34): an auth the server does not know answers 2, log in again
        AccountInfo stale = new AccountInfo();
        stale.uid = "1001";
        stale.auth = "auth-1001";
        stale.userName = "reader";
        stale.loginType = "4";
        stale.nickname = String.valueOf(System.currentTimeMillis());
        // The account is saved directly, so its auth is one the server never issued.
        UserDao.saveAccount(stale);
        ResponseData session = run(34, null, "");
        assertEquals(DataBusiness.SUCCESS_CODE, session.message);
        // data is a boxed Integer, so it is compared with the int 2.
        assertEquals(2, session.data);

        // PronTrainDetailActivity (31) {type + "_" + key}: the page of the local dictionary
        WordDetail page = new WordDetail();
        page.setWord("vowel_3");
        page.setDictionaryId("90003");
        // The stored page contains @base_url; the lookup must turn it into the local asset path
        // asserted below.
        page.setAudioData("<img src=\"@base_url/a.png\">".getBytes("UTF-8"));
        assertTrue(DictDao.saveDictionary(page));
        ResponseData pron = run(31, new Object[] {"vowel" + "_" + "3"}, "");
        assertSame(DataBusiness.SUCCESS_CODE, pron.message);
        assertEquals("<img src=\"file:///android_asset/resource/pron_trained/a.png\">", pron.data);
    }

    @Test
    public void wordBookSyncReachesItsHandler() throws Exception {
        AccountInfo me = register("13800000003");
        // A familiar level is saved before the sync, so the word book holds an entry when it runs.
        assertTrue(MemoDao.saveFamiliarLevel(me.uid, "10002", 3));
        // MemoCategoryActivity (14) {userId, accountToken}: the text the screen shows
        ResponseData sync = run(14, new Object[] {me.uid, me.auth}, "");
        assertEquals(DataBusiness.SUCCESS_CODE, sync.message);
        assertEquals(text(R.string.sync_success), sync.data);
    }

    @Test
    public void licenceActivationIsRefused() throws Exception {
        AccountInfo me = register("13800000004");
        // LicenseActivity (32770) {auth, code}: the refusal the screen shows
        ResponseData activation = run(32770, new Object[] {me.auth, "123456"}, "");
        assertEquals(DataBusiness.FAIL_CODE, activation.message);
        assertEquals("激活码无效", activation.data);
        // isBuy stays 0 after the code is refused.
        assertEquals(0, UserDao.getActiveUser().isBuy);
    }
}

package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.account.DownloadRecord;
import app.dictionary.parser.LoginRegisterParser;
import app.dictionary.parser.UserMessageParser;
import app.dictionary.parser.WordParser;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.pay.PayResponseParser;

import com.welderex.network.api.WelderexNetworkApi;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The stand-in server reached as the app reaches its servers: the .example URLs the code builds,
 * sent by WelderexNetworkApi through the debug host, the replies read by the app's parsers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {

    private StandInServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start();
        context = RuntimeEnvironment.getApplication();
        WelderexNetworkApi.Companion.setDebugMode(context, server.baseUrl());
    }

    @After
    public void stopServer() {
        WelderexNetworkApi.Companion.setDebugMode(context, "");
        server.stop();
    }

    private String search(String word) {
        return WelderexNetworkApi.Companion.requestNetData(context,
                "https://capi.wordsvc.example/dict/search.php?q=" + word
                        + "&dzip=2&dtype=hdlg_ryfylm&cid=1&nts=1&token=t&dsec=hdlg_ryfylm&sn=7", true, false);
    }

    @Test
    public void searchFindsListedWordsAndAnswersNoSuchWordOtherwise() {
        WordDetail found = WordParser.parseDictionaryResponse(search("apple"), false, "hdlg_ryfylm");
        assertEquals("0", found.getStatus());
        assertEquals("apple", found.getWord());
        assertEquals("10001", found.getDictionaryId());
        assertEquals("apple", found.getExplanations().get(0).text);

        WordDetail missing = WordParser.parseDictionaryResponse(search("zebra"), false, "hdlg_ryfylm");
        assertEquals("4", missing.getStatus());
    }

    @Test
    public void phoneRegisteredWithTheSmsCodeCanLogIn() throws Exception {
        String mobile = "13800000000";
        WelderexNetworkApi.Companion.requestNetData(context,
                "https://passport.wordsvc.example/mobile/get_reg_sms.json?mobile=" + mobile + "&cid=1&token=t", true, true);
        String registered = WelderexNetworkApi.Companion.requestNetData(context,
                "https://passport.wordsvc.example/mobile/register.json?&rtype=mobile&user[mobile]=" + mobile
                        + "&token=t&user[captcha]=" + server.lastSmsCode(mobile) + "&user[password]=secret1&cid=1",
                false, true);
        assertEquals("OK", LoginRegisterParser.getFieldText(registered, "status"));

        String login = WelderexNetworkApi.Companion.requestNetData(context,
                "https://passport.wordsvc.example/mobile/login.json?account=" + mobile + "&password=secret1&token=t&cid=1",
                false, true);
        assertEquals("OK", LoginRegisterParser.getFieldText(login, "status"));
        assertEquals(mobile, LoginRegisterParser.getFieldText(login, "mobile"));
        assertTrue(LoginRegisterParser.getFieldText(login, "auth").length() > 0);

        String refused = WelderexNetworkApi.Companion.requestNetData(context,
                "https://passport.wordsvc.example/mobile/login.json?account=" + mobile + "&password=other1&token=t&cid=1",
                false, true);
        assertEquals("fail", LoginRegisterParser.getFieldText(refused, "status"));
        assertEquals("密码错误", LoginRegisterParser.getLoginMessage(refused, "msg"));
    }

    @Test
    public void ordersAreRefused() throws Exception {
        String order = WelderexNetworkApi.Companion.requestNetData(context,
                "https://capi.wordsvc.example/user/order.php?act=get&auth=a&cid=1&dtype=hdlg_ryfylm&ctype=1&paytype=1",
                true, false);
        assertEquals("fail", PayResponseParser.parsePayResponse(order).get("status"));

        // The pay host takes an encoded JSON body keyed with the ts that ends its URL.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject body = new JSONObject().put("action", "get").put("ctype", "alipay");
        String payOrder = WelderexNetworkApi.Companion.requestNetData(context,
                "https://pay.langpay.example/order.php?" + ts, body, true, ts);
        assertEquals(0, new JSONObject(payOrder).getInt("state"));
        assertEquals("get", new JSONObject(server.requests().get(1).body).getString("action"));
    }

    @Test
    public void messagesSentAreAnsweredBack() throws Exception {
        String sent = WelderexNetworkApi.Companion.requestNetData(context,
                "https://capi.wordsvc.example/user/message.php?act=submit&cid=1&auth=&content="
                        + URLEncoder.encode("查不到单词", "UTF-8") + "&token=t", false, false);
        List<DownloadRecord> reply = UserMessageParser.parseUserMessageReply("查不到单词", sent);
        assertNotNull(reply);

        String inbox = WelderexNetworkApi.Companion.requestNetData(context,
                "https://capi.wordsvc.example/user/message.php?act=get&cid=1&auth=&lastat=0&token=t", false, false);
        List<DownloadRecord> messages = UserMessageParser.parseUserMessages(inbox);
        assertEquals(1, messages.size());
        assertEquals("查不到单词", messages.get(0).getPath());
        assertEquals(reply.get(0).getTimestamp(), messages.get(0).getTimestamp());
    }
}

// Stand-in server, sign-in area (passport paths, a service that is not rebuilt here): verification
// codes by SMS or mail (kept in an outbox the caller can read), registration by phone or e-mail,
// log-in, third-party log-in, binding and unbinding a phone, changing and resetting the password,
// cancelling the account. Accounts live only as long as the server runs.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class PassportArea implements StandInServer.Area {

    static class Account {
        String uid;
        String username;
        String mobile = "";
        String email = "";
        String password = "";
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** auth -> uid of the signed-in sessions */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** mobile or e-mail -> the last code sent to it */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(100001);
    private final SecureRandom random = new SecureRandom();

    String lastCode(String to) {
        return outbox.get(to);
    }

    /** The uid of the account signed in with this auth, or null. */
    String uidOf(String auth) {
        return auth == null ? null : sessions.get(auth);
    }

    @Override
    public synchronized StandInServer.Reply handle(StandInServer server, StandInServer.Request r) {
        String path = r.path;
        if (path.endsWith("/rthirduser")) {
            return json(thirdUser(r));
        }
        if (!path.startsWith("/mobile/")) {
            return null;
        }
        switch (path.substring("/mobile/".length())) {
            case "get_reg_sms.json":
                return server.encoded(sendCode(r.param("mobile"), byMobile(r.param("mobile")) == null,
                        "该手机号已注册").toString(), null);
            case "get_reset_pwd_sms.json":
                return server.encoded(sendCode(r.param("mobile"), byMobile(r.param("mobile")) != null,
                        "该手机号未注册").toString(), null);
            case "bindcode.json": {
                Account me = signedIn(r.param("auth"));
                Account owner = byMobile(r.param("mobile"));
                JsonObject reply = me == null ? failObject("error", "请重新登录")
                        : sendCode(r.param("mobile"), owner == null || owner == me, "该手机号已绑定其他账号");
                return server.encoded(reply.toString(), null);
            }
            case "register.json":
                return json(register(r));
            case "login.json":
                return json(login(r.param("account"), r.param("password")));
            case "bind_mobile.json":
                return json(bindMobile(r));
            case "unbind_mobile.json":
                return json(unbindMobile(r));
            case "modify_pass.json":
                return json(modifyPassword(r));
            case "modify_pass_by_mobile.json":
                return json(modifyPasswordByMobile(r));
            case "mobile_getpwd.json":
                return json(checkCode(r.param("mobile"), r.param("captcha")) ? ok()
                        : failObject("captcha", "验证码错误"));
            case "email_getpwd.json":
                return json(sendCode(r.param("email"), byEmail(r.param("email")) != null, "该邮箱未注册", "email"));
            case "resetpass.json":
                return json(resetPassword(r));
            case "account_cancel.json":
                return server.encoded(cancel(r).toString(), r.ts());
            default:
                return StandInServer.Reply.notFound();
        }
    }

    private JsonObject sendCode(String to, boolean allowed, String refusal) {
        return sendCode(to, allowed, refusal, "mobile");
    }

    private JsonObject sendCode(String to, boolean allowed, String refusal, String field) {
        if (to == null || to.isEmpty()) {
            return failObject(field, "请输入" + ("email".equals(field) ? "邮箱" : "手机号"));
        }
        if (!allowed) {
            return failObject(field, refusal);
        }
        outbox.put(to, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    /** True when code is the last one sent to this address; the calls that use it up remove it. */
    private boolean checkCode(String to, String code) {
        return to != null && code != null && code.equals(outbox.get(to));
    }

    private JsonObject register(StandInServer.Request r) {
        String password = r.param("user[password]");
        if (password == null || password.isEmpty()) {
            return failObject("password", "请输入密码");
        }
        Account account = new Account();
        if ("mobile".equals(r.param("rtype"))) {
            String mobile = r.param("user[mobile]");
            if (byMobile(mobile) != null) {
                return failObject("mobile", "该手机号已注册");
            }
            if (!checkCode(mobile, r.param("user[captcha]"))) {
                return failObject("captcha", "验证码错误");
            }
            outbox.remove(mobile);
            account.mobile = mobile;
            account.username = mobile;
        } else {
            String email = r.param("user[email]");
            if (email == null || email.isEmpty()) {
                return failObject("email", "请输入邮箱");
            }
            if (byEmail(email) != null) {
                return failObject("email", "该邮箱已注册");
            }
            account.email = email;
            account.username = email;
        }
        account.uid = String.valueOf(nextUid.getAndIncrement());
        account.password = password;
        accounts.put(account.uid, account);
        JsonObject reply = ok();
        reply.addProperty("uid", account.uid);
        return reply;
    }

    private JsonObject login(String name, String password) {
        Account account = byMobile(name);
        if (account == null) {
            account = byEmail(name);
        }
        if (account == null) {
            return failObject("not_exist", "账号不存在");
        }
        if (password == null || !password.equals(account.password)) {
            return failObject("password", "密码错误");
        }
        return session(account);
    }

    private JsonObject thirdUser(StandInServer.Request r) {
        String provider = r.param("provider");
        String openId = r.param("openid");
        if (provider == null || provider.isEmpty() || openId == null || openId.isEmpty()) {
            return failObject("error", "登录失败");
        }
        String name = provider + ":" + openId;
        Account account = null;
        for (Account a : accounts.values()) {
            if (name.equals(a.username)) {
                account = a;
            }
        }
        if (account == null) {
            account = new Account();
            account.uid = String.valueOf(nextUid.getAndIncrement());
            account.username = name;
            accounts.put(account.uid, account);
        }
        JsonObject reply = session(account);
        reply.addProperty("username", r.param("nickname") == null ? name : r.param("nickname"));
        return reply;
    }

    private JsonObject bindMobile(StandInServer.Request r) {
        Account me = signedIn(r.param("auth"));
        String mobile = r.param("mobile");
        if (me == null) {
            return fail("请重新登录");
        }
        Account owner = byMobile(mobile);
        if (owner != null && owner != me) {
            return fail("该手机号已绑定其他账号");
        }
        if (!checkCode(mobile, r.param("captcha"))) {
            return fail("验证码错误");
        }
        outbox.remove(mobile);
        me.mobile = mobile;
        return ok();
    }

    private JsonObject unbindMobile(StandInServer.Request r) {
        Account me = signedIn(r.param("auth"));
        String mobile = r.param("mobile");
        if (me == null) {
            return fail("请重新登录");
        }
        if (mobile == null || !mobile.equals(me.mobile)) {
            return fail("该手机号未绑定此账号");
        }
        if (!checkCode(mobile, r.param("captcha"))) {
            return fail("验证码错误");
        }
        if (me.email.isEmpty() && mobile.equals(me.username)) {
            return fail("手机号是此账号唯一的登录名");
        }
        outbox.remove(mobile);
        me.mobile = "";
        return ok();
    }

    private JsonObject modifyPassword(StandInServer.Request r) {
        Account me = signedIn(r.param("auth"));
        if (me == null) {
            return fail("请重新登录");
        }
        if (!me.password.equals(r.param("oldpass"))) {
            return fail("原密码错误");
        }
        return setPassword(me, r.param("pass"), r.param("passcfm"));
    }

    private JsonObject modifyPasswordByMobile(StandInServer.Request r) {
        Account account = byMobile(r.param("mobile"));
        if (account == null) {
            return fail("该手机号未注册");
        }
        if (!checkCode(r.param("mobile"), r.param("captcha"))) {
            return fail("验证码错误");
        }
        JsonObject reply = setPassword(account, r.param("pass"), r.param("passcfm"));
        outbox.remove(r.param("mobile"));
        return reply;
    }

    private JsonObject resetPassword(StandInServer.Request r) {
        String name = r.param("account");
        Account account = byMobile(name);
        if (account == null) {
            account = byEmail(name);
        }
        if (account == null) {
            return fail("账号不存在");
        }
        if (!checkCode(name, r.param("verify_code"))) {
            return fail("验证码错误");
        }
        JsonObject reply = setPassword(account, r.param("pass"), r.param("passcfm"));
        outbox.remove(name);
        return reply;
    }

    private JsonObject setPassword(Account account, String pass, String confirm) {
        if (pass == null || pass.isEmpty()) {
            return fail("请输入新密码");
        }
        if (!pass.equals(confirm)) {
            return fail("两次输入的密码不一致");
        }
        account.password = pass;
        return ok();
    }

    /** account_cancel.json: the JSON body names uid and auth; replies "state" 1 when done. */
    private JsonObject cancel(StandInServer.Request r) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", 0);
        if (r.body == null) {
            return reply;
        }
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        String auth = WordList.str(body, "auth");
        Account me = signedIn(auth);
        if (me != null && me.uid.equals(WordList.str(body, "uid"))) {
            accounts.remove(me.uid);
            sessions.values().removeIf(me.uid::equals);
            reply.addProperty("state", 1);
        }
        return reply;
    }

    private JsonObject session(Account account) {
        String auth = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(auth, account.uid);
        JsonObject reply = ok();
        reply.addProperty("uid", account.uid);
        reply.addProperty("auth", auth);
        reply.addProperty("username", account.username);
        reply.addProperty("mobile", account.mobile);
        reply.addProperty("email", account.email);
        return reply;
    }

    private Account signedIn(String auth) {
        String uid = auth == null ? null : sessions.get(auth);
        return uid == null ? null : accounts.get(uid);
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && !mobile.isEmpty() && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "OK");
        return reply;
    }

    /** A refusal whose msg is an object keyed by the field, as the log-in and register parsers read it. */
    private static JsonObject failObject(String field, String message) {
        JsonObject msg = new JsonObject();
        msg.addProperty(field, message);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "fail");
        reply.add("msg", msg);
        return reply;
    }

    /**
     * A refusal whose msg is the text itself, as the bind and password handlers and the licence
     * and order handlers read it.
     */
    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "fail");
        reply.addProperty("msg", message);
        return reply;
    }

    private static StandInServer.Reply json(JsonObject reply) {
        return StandInServer.Reply.text(reply.toString());
    }
}

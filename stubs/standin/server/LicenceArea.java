// Stand-in server, billing and licence area: every account is unpaid and every purchase, order,
// activation code and paid lookup is refused, always (cidian_buy_role, order.php, cidian_info,
// bind_order_user, active_code, paydict). cidian_info_new sends the price list, which buys nothing.
package standin.server;

import cn.telleto.android.digitize.tools.StringTool;

import com.google.gson.JsonObject;

class LicenceArea implements StandInServer.Area {

    @Override
    public StandInServer.Reply handle(StandInServer server, StandInServer.Request r) {
        String path = r.path;
        if (path.endsWith("/user/cidian_buy_role.php")) {
            // The licence state of the account: succ with msg "0", not bought, and no order.
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "succ");
            reply.addProperty("msg", "0");
            return StandInServer.Reply.text(reply.toString());
        }
        if (path.endsWith("/user/cidian_info_new.php")) {
            // The price list from stubs/server/trade.json as a JSON string under "content", with its md5.
            String content = server.prices.toString();
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "succ");
            reply.addProperty("content", content);
            reply.addProperty("md5", StringTool.md5String(content));
            return server.encoded(reply.toString(), null);
        }
        if (path.endsWith("/user/order.php") || path.endsWith("/user/cidian_info.php")
                || path.endsWith("/user/bind_order_user.php")) {
            return server.encoded(PassportArea.fail("暂不支持购买").toString(), null);
        }
        if (path.endsWith("/user/active_code.php")) {
            return server.encoded(PassportArea.fail("激活码无效").toString(), null);
        }
        if (path.equals("/order.php") || path.endsWith("/paydict.php")) {
            // Both carry an encoded JSON body keyed with their ts; state 0 is neither an order
            // (1, 3, 4) nor a clock correction (-1).
            JsonObject reply = new JsonObject();
            reply.addProperty("state", 0);
            reply.addProperty("msg", "暂不支持购买");
            return server.encoded(reply.toString(), r.ts());
        }
        return null;
    }
}

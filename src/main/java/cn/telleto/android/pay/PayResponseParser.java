/*
 * Turns a pay response string into a flat map with status and msg, adding publicKey, productId and
 * orderid from the content object only when status is "succ" in any letter case; any exception
 * yields null instead of a partial map.
 */
package cn.telleto.android.pay;

import app.dictionary.parser.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayResponseParser {
    public static Map<String, String> parsePayResponse(String response) {
        Map<String, String> parseResult = null;
        try {
            parseResult = new HashMap<String, String>();
            JSONObject objRespAll = JsonHelper.parseJsonObject(response);
            String status = JsonHelper.optString(objRespAll, "status");
            parseResult.put("status", status);
            parseResult.put("msg", JsonHelper.optString(objRespAll, "msg"));
            // Any other status, such as "fail", leaves the map with only status and msg.
            if ("succ".equalsIgnoreCase(status)) {
                JSONObject objContent = JsonHelper.optJsonObject(objRespAll, "content");
                parseResult.put("publicKey", JsonHelper.optString(objContent, "publicKey"));
                parseResult.put("productId", JsonHelper.optString(objContent, "productId"));
                parseResult.put("orderid", JsonHelper.optString(objContent, "orderid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parseResult;
    }
}

/*
 * Extracts a message from server responses. Most methods parse the response, read the value under
 * field as a string, parse that string as a second JSON object and return the first key present in
 * a fixed order. They return null when no key matches or either parse fails, and failures are
 * logged.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.tools.Logger;

import org.json.JSONObject;

public class LoginRegisterParser {

    public static String getEmail(String result, String field) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when field is absent; the exception is caught and null is returned.
            String jsonData = jsonObject.getString(field);
            jsonObject = new JSONObject(jsonData);
            // Only the email key is read; a nested object without it returns null.
            if (jsonObject.has("email")) {
                return jsonObject.getString("email");
            }
        } catch (Exception e) {
            Logger.error("LoginRegisterParser", e);
        }
        return null;
    }

    public static String getLoginMessage(String result, String field) {
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            String jsonData = jsonObject1.getString(field);
            JSONObject jsonObject = new JSONObject(jsonData);
            // Keys are checked in order, so when both account and password are present the account
            // message wins.
            if (jsonObject.has("account")) {
                return jsonObject.getString("account");
            } else if (jsonObject.has("password")) {
                return jsonObject.getString("password");
            } else if (jsonObject.has("incrrect_password")) {
                return jsonObject.getString("incrrect_password");
            } else if (jsonObject.has("not_exist")) {
                return jsonObject.getString("not_exist");
            } else if (jsonObject.has("not_exist")) {
                return jsonObject.getString("not_exist");
            } else if (jsonObject.has("error")) {
                return jsonObject.getString("error");
            }
        } catch (Exception e) {
            Logger.error("LoginRegisterParser", e);
        }
        return null;
    }

    public static String getRegisterMessage(String result, String field) {
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            String jsonData = jsonObject1.getString(field);
            JSONObject jsonObject = new JSONObject(jsonData);

            // Priority runs captcha, pass, passcfm, user, password, error; the first key present
            // decides the message.
            if (jsonObject.has("captcha")) {
                return jsonObject.getString("captcha");
            } else if (jsonObject.has("pass")) {
                return jsonObject.getString("pass");
            } else if (jsonObject.has("passcfm")) {
                return jsonObject.getString("passcfm");
            } else if (jsonObject.has("user")) {
                return jsonObject.getString("user");
            } else if (jsonObject.has("password")) {
                return jsonObject.getString("password");
            } else if (jsonObject.has("error")) {
                return jsonObject.getString("error");
            }
        } catch (Exception e) {
            Logger.error("LoginRegisterParser", e);
        }
        return null;
    }

    /**
     * 获取注册提示信息
     */
    public static String getRegisterHint(String result, String field) {
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            String jsonData = jsonObject1.getString(field);
            JSONObject jsonObject = new JSONObject(jsonData);

            // Priority runs mobile, username, password, captcha, email, token, error.
            if (jsonObject.has("mobile")) {
                return jsonObject.getString("mobile");
            } else if (jsonObject.has("username")) {
                return jsonObject.getString("username");
            } else if (jsonObject.has("password")) {
                return jsonObject.getString("password");
            } else if (jsonObject.has("captcha")) {// 验证验证码时的提示
                return jsonObject.getString("captcha");
            } else if (jsonObject.has("email")) {
                return jsonObject.getString("email");
            } else if (jsonObject.has("token")) {
                return jsonObject.getString("token");
            } else if (jsonObject.has("error")) {
                return jsonObject.getString("error");
            } else {
                // When none of these keys is present, the full response is written to the debug
                // log before null is returned.
                Logger.debug("LoginRegisterParser", result);
            }
        } catch (Exception e) {
            Logger.error("LoginRegisterParser", e);
        }
        return null;
    }

    public static String getFieldText(String result, String field) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Reads one level only. isNull is true for a missing key as well as for a JSON null,
            // so both give an empty string, while unparseable text gives null.
            String fieldJson = jsonObject.isNull(field) ? "" : jsonObject.getString(field);
            return fieldJson;
        } catch (Exception e) {
            Logger.error("LoginRegisterParser", e);
        }
        return null;
    }

    public static String getCaptchaHint(String result, String field) {
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            String jsonData = jsonObject1.getString(field);
            JSONObject jsonObject = new JSONObject(jsonData);
            // A captcha message takes precedence over a mobile one.
            if (jsonObject.has("captcha")) {
                return jsonObject.getString("captcha");
            } else if (jsonObject.has("mobile")) {
                return jsonObject.getString("mobile");
            }
        } catch (Exception e) {
            Logger.error("LoginRegisterParser", e);
        }
        return null;
    }

}

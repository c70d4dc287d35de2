/*
 * Lenient JSON accessors that map missing or invalid values to fixed fallbacks: null for arrays,
 * objects and indexed reads, an empty string for strings, and -1 for numbers. optArray, optObject
 * and the typed getters swallow errors silently, while the indexed reads and parseStringList log
 * them.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserTool {

    public static JSONArray optArray(JSONObject params, String key) {
        JSONArray arrayResult = null;
        try {
            arrayResult = params.has(key) ? params.getJSONArray(key) : null;
        } catch (Exception e) {
        }
        return arrayResult;
    }

    /**
     * 从array指定位置获取元素值（String类型）
     */
    public static String stringAt(JSONArray array, int position) {
        String currentItemText = null;
        try {
            // An index out of range is logged and gives null.
            currentItemText = array.getString(position);
        } catch (Exception e) {
            Logger.error("ParserTool", e);
        }
        return currentItemText;
    }

    public static JSONObject objectAt(JSONArray array, int position) {
        JSONObject currentItem = null;
        try {
            currentItem = array.getJSONObject(position);
        } catch (Exception e) {
            Logger.error("ParserTool", e);
        }
        return currentItem;
    }

    public static JSONObject optObject(JSONObject params, String key) {
        JSONObject jsonResult = null;
        try {
            jsonResult = params.has(key) ? params.getJSONObject(key) : null;
        } catch (Exception e) {
        }
        return jsonResult;
    }

    public static String optString(JSONObject params, String name) {
        String strResult = "";
        try {
            strResult = (params.has(name) && !params.isNull(name)) ? params.getString(name) : null;
            if (strResult == null) {
                strResult = "";
            }
        } catch (Exception e) {
        }
        return strResult;
    }

    public static int optInt(JSONObject params, String name) {
        int intResult = -1;
        try {
            // Returns -1 for a missing key, a JSON null or a value getInt cannot convert, since
            // intResult keeps its initial -1 when getInt throws; a stored -1 therefore looks the
            // same as absence.
            intResult = (params.has(name) && !params.isNull(name)) ? params.getInt(name) : -1;
        } catch (Exception e) {
        }
        return intResult;
    }

    public static long optLong(JSONObject params, String name) {
        long longResult = -1;
        try {
            // Same fallback rules as optInt, using getLong.
            longResult = (params.has(name) && !params.isNull(name)) ? params.getLong(name) : -1;
        } catch (Exception e) {
        }
        return longResult;
    }

    /**
     * 解析json文本生成JSONObject对象
     */
    public static JSONObject parseJsonObject(String result) {
        JSONObject resultJsonObject = null;
        // Unlike JsonHelper.parseJsonObject, a parse error is only printed as a stack trace, not
        // logged.
        if (!StringTool.isEmptyString(result)) {
            try {
                resultJsonObject = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultJsonObject;
    }

    /**
     * 从JSONArray中提取字符串列表
     */
    public static List<String> parseStringList(JSONArray array) {
        List<String> strings = null;
        if (isNonEmpty(array)) {
            String pronText;
            try {
                // Empty strings are skipped and the list is created on the first kept value, so an
                // array of only empty strings gives null; an error partway through discards the
                // partial list.
                for (int i = 0; i < array.length(); i++) {
                    pronText = array.getString(i);
                    if (!StringTool.isEmptyString(pronText)) {
                        if (strings == null) {
                            strings = new ArrayList<String>();
                        }
                        strings.add(pronText);
                    }
                }
            } catch (Exception e) {
                Logger.error("ParserTool", e);
                strings = null;
            }
        }
        return strings;
    }

    public static String parseFieldString(String word, String fieldName) {
        try {
            JSONObject wordJsonObject = new JSONObject(word);
            // isNull is true for a missing field as well as for a JSON null, so both give an empty
            // string; text that is not a JSON object gives null.
            String result = wordJsonObject.isNull(fieldName) ? "" : wordJsonObject.getString(fieldName);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNonEmpty(JSONArray array) {
        return array != null && array.length() > 0;
    }

}

/*
 * Static helpers for reading DOM text and for lenient JSON access; failures are logged or
 * swallowed and become null or empty values instead of exceptions.
 */
package app.dictionary.parser;

import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * 从node中获取文本
     */
    public static String getNodeText(org.w3c.dom.Node node) {
        // Joins only direct text children (type 3) and entity references (type 5), skipping nested
        // elements. For an entity reference the name minus its first character is parsed as a
        // decimal char code, so a name like "#65" appends 'A'; a non-numeric name throws
        // NumberFormatException to the caller.
        StringBuilder sb = new StringBuilder();
        org.w3c.dom.Node firstChild = node.getFirstChild();
        while (firstChild != null) {
            if (3 == firstChild.getNodeType()) {// text
                String text = firstChild.getNodeValue();
                sb.append(text);
            } else if (5 == firstChild.getNodeType()) {// 实体引用，按字符编码解析
                String entityName = firstChild.getNodeName();
                if (entityName != null && entityName.length() > 0) {
                    int code = Integer.parseInt(entityName.substring(1));
                    sb.append((char) code);
                }
            }
            firstChild = firstChild.getNextSibling();
        }
        return sb.toString();
    }

    public static JSONObject optJsonObject(JSONObject params, String key) {
        JSONObject jsonResult = null;
        try {
            // A missing key gives null; a value that is not an object is logged and also gives
            // null.
            jsonResult = params.has(key) ? params.getJSONObject(key) : null;
        } catch (Exception e) {
            Logger.error("ParserTool", e);
        }
        return jsonResult;
    }

    /**
     * 获取json的key数组，并对key进行排序
     */
    public static JSONArray sortedKeys(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        JSONArray keysArray = jsonObject.names();
        if (keysArray == null || keysArray.length() <= 0) {
            return null;
        }
        JSONArray resultArray = null;

        JSONArray sortArray = null;
        try {
            sortArray = new JSONArray();
            int size = keysArray.length();
            for (int i = 0; i < size; i++) {
                sortArray.put(keysArray.get(i));
            }

            int keyChange;
            int sortChange;
            // Bubble sort that compares keys as integers, so "10" sorts after "9", and swapped
            // positions are written back as int values. If any key is not numeric, getInt throws,
            // the error is logged and the unsorted names array is returned.
            for (int i = 0; i < size; i++) {
                for (int j = size - 1; j > i; j--) {
                    keyChange = sortArray.getInt(j);
                    sortChange = sortArray.getInt(j - 1);
                    if (keyChange < sortChange) {
                        sortArray.put(j, sortChange);
                        sortArray.put(j - 1, keyChange);
                    }
                }
            }
            resultArray = sortArray;
        } catch (Exception e) {
            Logger.error("ParserTool", e);
        }

        if (resultArray == null || resultArray.length() <= 0) {
            return keysArray;
        }

        return resultArray;
    }

    public static String optString(JSONObject params, String name) {
        String strResult = "";
        try {
            // A missing key, a JSON null and a null params all end as an empty string, never null.
            strResult = (params.has(name) && !params.isNull(name)) ? params.getString(name) : null;
            if (strResult == null) {
                strResult = "";
            }
        } catch (Exception e) {
        }
        return strResult;
    }

    /**
     * 解析json文本生成JSONObject对象
     */
    public static JSONObject parseJsonObject(String result) {
        JSONObject resultJsonObject = null;
        // Empty input is not parsed; invalid JSON is logged and gives null.
        if (!StringTool.isEmptyString(result)) {
            try {
                resultJsonObject = new JSONObject(result);
            } catch (Exception e) {
                Logger.error("ParserTool", e);
                e.printStackTrace();
            }
        }
        return resultJsonObject;
    }

    public static boolean hasItems(JSONArray array) {
        return array != null && array.length() > 0;
    }

}

package cn.telleto.android.digitize.tools;

import cn.telleto.android.dcalc.Dcalc;

/**
 * Request tokens, the local database key, and the codec of the cached word data. The codec calls
 * the dcalc library the way app.net.http.DicCodec does, with the word id as its key and gzip for
 * the optional compression.
 */
public class KeyUtils {
    private static final String TAG = KeyUtils.class.getSimpleName();

    /**
     * The token the server checks against the request: the lowercase hex MD5 of the text, which
     * callers salt themselves where the server asks for it.
     */
    public static String buildToken(String text) {
        // An empty or null text comes back unhashed, because md5String returns it as it is.
        return StringTool.md5String(text);
    }

    /**
     * The database key from the four device parts, or null when any part is missing, so that no
     * database is opened with a partial key.
     */
    public static String buildKey(String part1, String part2, String part3, String part4) {
        // All four parts are checked before concatenating, since a null part would otherwise join
        // as the text "null".
        if (StringTool.isEmptyString(part1) || StringTool.isEmptyString(part2)
                || StringTool.isEmptyString(part3) || StringTool.isEmptyString(part4)) {
            return null;
        }
        return StringTool.md5String(part1 + part2 + part3 + part4);
    }

    /**
     * The fourth key part, derived from its seed; null for a missing seed.
     */
    public static String encodePart(String seed) {
        if (StringTool.isEmptyString(seed)) {
            return null;
        }
        return StringTool.md5String(seed);
    }

    /**
     * Encodes data under the key, gzipped first when zip is set; the zip flag travels with the
     * encoded data. The four ints are passed on to Dcalc.dcalc1 unchanged. Null for empty input or
     * a failure.
     */
    public static byte[] encodeData(boolean zip, byte[] data, String key, int flag, int fg, int pl, int len) {
        // Empty input is never passed to Dcalc.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // Compression happens before encoding, so decodeData must decode first and gunzip
            // second.
            byte[] body = zip ? GzipUtil.compress(data) : data;
            // The zip ? 1 : 0 argument is the flag that decodeData later reads back through
            // gzipFlag[0].
            return Dcalc.dcalc1(body, body.length, key, zip ? 1 : 0, flag, fg, pl, len);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /**
     * Decodes what encodeData made under the same key. Dcalc sets gzipFlag[0] to the zip flag of the
     * data; the result is gunzipped only when unzip is set and that flag is positive.
     */
    public static byte[] decodeData(byte[] source, String key, int[] gzipFlag, boolean unzip) {
        if (source == null || source.length == 0) {
            return null;
        }
        try {
            // The caller must pass an array of at least one element, because it is read at index 0
            // below.
            byte[] data = Dcalc.dcalc2(source, source.length, key, gzipFlag);
            // With unzip false, zipped data is returned still compressed; gzipFlag[0] tells the
            // caller.
            if (unzip && data != null && gzipFlag[0] > 0) {
                data = GzipUtil.decompress(data);
            }
            return data;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /**
     * Decodes and, when the data was zipped, gunzips it.
     */
    public static byte[] decodeRaw(byte[] source, String key, int[] gzipFlag) {
        return decodeData(source, key, gzipFlag, true);
    }
}

package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collection;

/**
 * Static string, file and time helpers shared by the whole app.
 */
public class StringTool {
    private static final String TAG = StringTool.class.getSimpleName();
    /**
     * GBK is used because it encodes Chinese characters in two bytes and ASCII in one.
     */
    private static final Charset GBK = Charset.forName("GBK");

    /**
     * True for null or "".
     */
    public static boolean isEmptyString(String str) {
        // A text of only spaces is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Server-corrected time in SECONDS (TimeUtils.getCurrentTime() is the same clock in
     * milliseconds). The word book tables store this value in their time columns.
     */
    public static long getCurrentTime() {
        // Integer division truncates: 1500 ms gives 1 s.
        return TimeUtils.getCurrentTime() / 1000L;
    }

    /**
     * True when the text is one or more ASCII digits after an optional minus sign, as the server
     * sends counts, seconds and time gaps, and as local word books are numbered below zero.
     */
    public static boolean isNumeric(String str) {
        // A lone "-" is rejected here; the loop rejects "+1", "--1" and "1.5". True does not mean
        // the value fits in a long.
        if (isEmptyString(str) || "-".equals(str)) {
            return false;
        }
        // Counting starts at index 1 when there is a sign, so only the digits are tested.
        for (int i = str.startsWith("-") ? 1 : 0; i < str.length(); i++) {
            if (!isDigitChar(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a word key or id belongs to a Chinese entry, that is when it starts with a
     * two-byte GBK character. Such entries use the "z" sound library and the special font.
     */
    public static boolean isSpecialCode(String code) {
        // Only the first character is tested: "中a" is special, "a中" is not.
        return !isEmptyString(code) && isValidGbk(code.substring(0, 1));
    }

    /**
     * True when every character of the text is a two-byte GBK (Chinese) character. ASCII letters,
     * digits and characters GBK cannot encode give false.
     */
    public static boolean isValidGbk(String str) {
        if (isEmptyString(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            String ch = str.substring(i, i + 1);
            byte[] bytes = ch.getBytes(GBK);
            // An unmappable character is encoded as the one-byte '?'.
            if (bytes.length != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; an empty or null text is returned as it is.
     */
    public static String md5String(String str) {
        if (isEmptyString(str)) {
            // On empty input and on failure the input comes back as it is, so the result is not
            // always a 32-character hash.
            return str;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes gives the same result whatever the device's default charset.
            return toHex(md5.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error(TAG, e);
            return str;
        }
    }

    /**
     * Removes leading and trailing blanks, the full-width space included. Null stays null.
     */
    public static String trimSpaces(String str) {
        if (str == null) {
            return null;
        }
        int start = 0;
        int end = str.length();
        // A text of only blanks gives "".
        while (start < end && isSpace(str.charAt(start))) {
            start++;
        }
        // Stopping at start keeps the two loops from crossing.
        while (end > start && isSpace(str.charAt(end - 1))) {
            end--;
        }
        return str.substring(start, end);
    }

    /**
     * The label put before a pronunciation for the sound library codes "u" (US), "b" (UK) and "z"
     * (Chinese); any other code gets no label.
     */
    public static String getLanguageChar(String code) {
        if ("u".equals(code)) {
            // Each label ends in a space so that the pronunciation can follow directly.
            return "美 ";
        } else if ("b".equals(code)) {
            return "英 ";
        } else if ("z".equals(code)) {
            return "中 ";
        }
        return "";
    }

    /**
     * The pronunciation label for a word key: Chinese for a Chinese key, UK English otherwise.
     */
    public static String getLanguageByCode(String key) {
        // A non-Chinese key always gets the UK label, never the US one.
        return getLanguageChar(isSpecialCode(key) ? "z" : "b");
    }

    public static CharSequence underlineText(String text) {
        SpannableString underlined = new SpannableString(text);
        // The text must not be null; the underline covers all of it.
        underlined.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return underlined;
    }

    /**
     * Today's local time for "HH:mm", in milliseconds. For "08:30" at any hour of 1 March this
     * gives 1 March 08:30:00.000.
     */
    public static long parseTodayTime(String time) {
        // "8:5" works and a seconds part is ignored; a missing colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] parts = time.trim().split(":");
        // This uses the device clock and zone, not the server-corrected time of TimeUtils.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        // Seconds and milliseconds are zeroed so that two calls on the same day give equal values.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isDigitChar(char ch) {
        // Only ASCII digits count; other Unicode digits that Character.isDigit accepts give false.
        return ch >= '0' && ch <= '9';
    }

    /**
     * Uppercase hex MD5 of a file's contents, or null when the file can't be read.
     */
    public static String fileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so large files are never loaded whole.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md5.update(buffer, 0, count);
            }
            // The result is uppercase, unlike md5String; compare the two with that in mind.
            return toHex(md5.digest()).toUpperCase();
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            // The stream is closed on every path; after a failed open it is still null and is
            // skipped.
            close(in);
        }
    }

    /**
     * The sound id is the name a sound has in the local sound packs and on the sound server, and
     * the file name it is cached under: code, key and library joined by "_".
     */
    public static String buildSoundId(String code, String encodedKey, String seed) {
        // Parts are joined as they are: "u", "abc", "1" gives "u_abc_1".
        return code + "_" + encodedKey + "_" + seed;
    }

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String urlEncodeUtf8(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder turns a space into "+", not "%20".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return str;
        }
    }

    /**
     * "0aff" gives {0x0a, (byte) 0xff}; a trailing odd digit is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        // A null text throws, and non-hex digits throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits: "ff" is 255, stored as -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static void moveCaretToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * An asset file as UTF-8 text, or null when it can't be read.
     */
    public static String readAssetAsString(Context context, String assetPath) {
        try {
            // readStreamToString closes the asset stream.
            return readStreamToString(context.getAssets().open(assetPath));
        } catch (IOException e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it; null when reading fails.
     */
    public static String readStreamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Bytes are decoded only after the whole stream is read, so a UTF-8 character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            // The stream is closed even on success, so the caller cannot reuse it.
            close(in);
        }
    }

    /**
     * Full-width ASCII forms (U+FF01 to U+FF5E) and the ideographic space become their half-width
     * forms; "ＡＢ１，" gives "AB1,".
     */
    public static String toHalfWidth(String str) {
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uff01' && chars[i] <= '\uff5e') {
                // 0xFEE0 is 0xFF01 minus 0x21: "Ａ" (U+FF21) becomes "A" (U+0041).
                chars[i] = (char) (chars[i] - 0xfee0);
            }
        }
        return new String(chars);
    }

    private static boolean isSpace(char ch) {
        // Character.isWhitespace leaves out the no-break space U+00A0, so it is added here.
        return Character.isWhitespace(ch) || ch == '\u3000' || ch == '\u00a0';
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign extension of the byte; each byte gives two digits, 0x0a
            // giving "0a", so an MD5 is always 32 characters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.error(TAG, e);
            }
        }
    }
}

package cn.telleto.android.digitize.tools;

import java.util.regex.Pattern;

/**
 * Format checks on what the user types before it is sent to the server.
 */
public class InputValidator {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
    private static final Pattern ENGLISH = Pattern.compile("^[A-Za-z]+$");
    /**
     * There are no anchors because this is used with find(); one character from U+4E00 to U+9FA5
     * anywhere is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Without UNICODE_CHARACTER_CLASS, \d is ASCII 0 to 9 only, and a minus sign fails here
     * although isNumeric accepts one.
     */
    private static final Pattern UWID = Pattern.compile("^\\d+$");

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isValidPhone(String phone) {
        return matches(PHONE, phone);
    }

    public static boolean isValidEmail(String email) {
        return matches(EMAIL, email);
    }

    /**
     * 6 to 20 printable ASCII characters: letters, digits and symbols, no spaces.
     */
    public static boolean isValidPassword(String password) {
        return matches(PASSWORD, password);
    }

    /**
     * The SMS verification code: 4 to 6 digits.
     */
    public static boolean isValidCode(String code) {
        return matches(CODE, code);
    }

    /**
     * True when the text is made of Latin letters only.
     */
    public static boolean isEnglish(String text) {
        return matches(ENGLISH, text);
    }

    /**
     * True when the text holds at least one Chinese character.
     */
    public static boolean isChineseText(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * A word id is all digits; anything else is a word to look up by its key.
     */
    public static boolean isUwid(String text) {
        return matches(UWID, text);
    }

    /**
     * Null is false for every check; matches() needs the whole text to fit, not a part of it.
     */
    private static boolean matches(Pattern pattern, String text) {
        return text != null && pattern.matcher(text).matches();
    }
}

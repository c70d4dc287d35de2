package app.common;

/**
 * The 64 digits LogUtil uses to write numbers compactly, six bits a digit.
 */
public class Alphabet {
    public static final char[] CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/".toCharArray();
}

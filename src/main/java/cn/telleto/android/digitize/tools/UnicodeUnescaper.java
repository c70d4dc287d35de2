package cn.telleto.android.digitize.tools;

public class UnicodeUnescaper {
    public static String unescape(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        int pos = 0;
        short radix = 16;
        short escapeLength = 6;
        short prefixLength = 2;

        while(pos < length) {
            // The bound keeps the two-character prefix check inside the string; a matched escape
            // must still be followed by four hex digits, or substring or parseInt throws.
            if(pos < length - 1) {
                int digitsStart = pos + prefixLength;
                if("\\u".equals(text.substring(pos, digitsStart))) {
                    char decoded = (char)Integer.parseInt(text.substring(digitsStart, pos + escapeLength), radix);
                    buffer.append(decoded);
                    pos += escapeLength;
                    continue;
                }
            }

            char current = text.charAt(pos);
            buffer.append(current);
            ++pos;
        }

        return buffer.toString();
    }
}

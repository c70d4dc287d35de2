/*
 * Holds a single int resource id constant given as a literal.
 */
package app.strings;

public final class StringIds {
    public static final int resId = 2131558694;
}

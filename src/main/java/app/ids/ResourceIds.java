package app.ids;

/**
 * Holds a single generated resource identifier for use from code.
 */
public final class ResourceIds {
    public static final int resId = 2131493533;
}

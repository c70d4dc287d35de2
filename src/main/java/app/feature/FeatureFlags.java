/*
 * Two mutable static flags plus a feature check that always returns false.
 */
package app.feature;

public class FeatureFlags {
    public static boolean enabled = true;
    public static boolean testMode = false;

    public static boolean isFeatureOn() {
        return false;
    }
}

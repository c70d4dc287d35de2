/*
 * Static settings defaults: testModeDefault and enabledDefault copy FeatureFlags values once at
 * class initialization, and isFeatureEnabled forwards to FeatureFlags, so it returns false.
 */
package app.settings;

import app.feature.FeatureFlags;

public class AppSettings {
    public static boolean cacheEnabled = true;
    public static final boolean testModeDefault = FeatureFlags.testMode;
    public static boolean enabledDefault = FeatureFlags.enabled;
    public static boolean trackingEnabled = false;
    public static boolean verbose = false;
    public static int version = 1;

    public static boolean isFeatureEnabled() {
        return FeatureFlags.isFeatureOn();
    }
}

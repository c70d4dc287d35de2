/*
 * Reads the running app's own PackageInfo through the PackageManager of the DigitizeApplication
 * singleton, so that instance must exist before any of these methods is called. Each lookup
 * queries with flags 0 and catches only NameNotFoundException. On that exception it logs under the
 * tag "VersionControl" and returns a fallback: the text "1.0" for both string methods and 0 for
 * the version code.
 */
package cn.telleto.android.digitize.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class AppInfo {
    public static String getPackageName() {
        Context context = DigitizeApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        String result;
        try {
            int flags = 0;
            // Flags 0 asks for no optional sections such as activities or signatures, because only
            // the basic fields read below are needed.
            PackageInfo info = packageManager.getPackageInfo(packageName, flags);
            result = String.valueOf(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VersionControl", e);
            result = "1.0";
        }

        return result;
    }

    public static String getVersionName() {
        Context context = DigitizeApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        String result;
        try {
            int flags = 0;
            PackageInfo info = packageManager.getPackageInfo(packageName, flags);
            // String.valueOf turns a null versionName into the text "null" instead of returning
            // null.
            result = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VersionControl", e);
            result = "1.0";
        }

        return result;
    }

    public static int getVersionCode() {
        Context context = DigitizeApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        int result;
        try {
            int flags = 0;
            PackageInfo info = packageManager.getPackageInfo(packageName, flags);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VersionControl", e);
            result = 0;
        }

        return result;
    }
}

package cn.telleto.android.digitize.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /**
     * True when a service with this fully qualified class name is running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every entry; since Android 8 the list holds only the app's
        // own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // className must not be null, and it is compared with the full class name, not the
            // simple name.
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}

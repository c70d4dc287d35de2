/*
 * Intent helpers: one strips URI grant flags from an intent, the other decides whether an activity
 * was started by a different package.
 */
package app.intent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

public class IntentUtils {

	/**
	 * 清除 intent 上的 URI 访问授权标志.
	 */
	public static void clearTaskFlags(Intent intent) {
		if (intent != null) {
			int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			// The persistable and prefix grant flags exist only from KitKat and Lollipop, so each
			// joins the mask only on those versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flags |= Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				flags |= Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
			}
			// Keeps every existing flag except the grant bits; for example, read-grant plus
			// new-task becomes new-task alone.
			flags = ~flags & intent.getFlags();
			intent.setFlags(flags);
		}
	}

	/**
	 * 判断调用方是否来自其他应用（无法确定时也视为外部调用）.
	 */
	public static boolean isExternalCaller(
			Activity activity) {
		if (activity == null) {
			return true;
		}
		// getCallingActivity is null unless the activity was started for a result, so plain
		// launches are counted as external.
		ComponentName callingActivity = activity.getCallingActivity();
		if (callingActivity == null) {
			return true;
		}
		String callingPacket = callingActivity.getPackageName();
		if (callingPacket == null) {
			return true;
		}
		return !callingPacket.equals(activity.getPackageName());
	}
}

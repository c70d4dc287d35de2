/*
 * Process-wide registry of activities keyed by class name. pushActivity records the newest
 * activity as current, replaces any entry under the same key and returns the one it displaced.
 * finishActivityByKey removes an entry and finishes it unless it is already finishing;
 * currentActivity is left unchanged by that.
 */
package c.a.a.a.client;

import android.app.Activity;

import java.util.HashMap;

public class ActivityStack {

	private static ActivityStack instance;

	private HashMap<String, Activity> activities = null;

	private Activity currentActivity;

	private ActivityStack() {
		activities = new HashMap<String, Activity>();
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public Activity pushActivity(String className, Activity activity) {
		currentActivity = activity;
		return activities.put(className, activity);
	}

	public void finishActivityByKey(String className) {
		finishActivity(activities.remove(className));
	}

	private final void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

}

package cn.telleto.android.digitize.view;

/**
 * Told when the current item of a wheel changes.
 */
public interface WheelChangedListener {
	/**
	 * Called after currentItem changes, never with equal old and new values.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

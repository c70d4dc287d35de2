package cn.telleto.android.digitize.view;

/**
 * Told when a wheel starts and stops scrolling.
 */
public interface WheelScrollListener {
	/**
	 * Sent once per scroll. onScrollFinished follows once the wheel rests on a whole item.
	 */
	void onScrollStarted(WheelView wheel);

	void onScrollFinished(WheelView wheel);
}

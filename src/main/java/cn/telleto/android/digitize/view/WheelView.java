package cn.telleto.android.digitize.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel that shows visibleItems items of a WheelAdapter around the current one. A drag
 * scrolls it, a fling keeps it turning, and it always comes to rest on a whole item. Item views
 * are recycled, so any index up to Integer.MAX_VALUE - 1 is handled without allocating per index.
 */
public class WheelView extends View {
	/**
	 * Milliseconds the settling animation started by justify takes.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/** Pixels the items are drawn below their resting place; positive while dragging down. */
	private int scrollingOffset = 0;

	/**
	 * The item column is never attached as a child; this view measures, lays out and draws it
	 * itself.
	 */
	private final LinearLayout itemsLayout;
	/**
	 * Recycled views are kept per kind, so getItemView and getEmptyView each get back only views
	 * of their own kind.
	 */
	private final LinkedList<View> recycledItems = new LinkedList<View>();
	private final LinkedList<View> recycledEmpty = new LinkedList<View>();
	/**
	 * Entry i says whether child i of itemsLayout is an empty slot, so it must always have the
	 * same length as the children.
	 */
	private final List<Boolean> itemIsEmpty = new ArrayList<Boolean>();

	private final List<WheelChangedListener> changingListeners = new LinkedList<WheelChangedListener>();
	private final List<WheelScrollListener> scrollingListeners = new LinkedList<WheelScrollListener>();

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int lastScrollY;
	private float lastTouchY;
	private boolean scrollingPerformed = false;
	private boolean justifying = false;

	private final Paint centerPaint = new Paint();
	private final int minFlingVelocity;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		centerPaint.setColor(Color.parseColor("#2200b8dc"));
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelAdapter adapter) {
		viewAdapter = adapter;
		clearItems();
		// Clamps the kept index into the new adapter's range. The rebuild after this also covers
		// the case where the index did not change.
		changeCurrent(currentItem);
		rebuildItems();
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Stops a running fling or settle, which would otherwise keep moving the items away from
		// the new index.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	public void addChangingListener(WheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrent(int index) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		// An index out of range is clamped, so 12 with 10 items becomes 9. An empty adapter leaves
		// currentItem unchanged.
		index = Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (WheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private void clearItems() {
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			itemsLayout.removeViewAt(i);
		}
		recycledItems.clear();
		recycledEmpty.clear();
		itemIsEmpty.clear();
	}

	/**
	 * Fills the item column with the views of current - half - 1 .. current + half + 1; one extra
	 * item at each end shows while dragging. Indexes outside the adapter get its empty view.
	 */
	private void rebuildItems() {
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			View view = itemsLayout.getChildAt(i);
			itemsLayout.removeViewAt(i);
			// Walking from the end lets removeViewAt(i) leave the lower indexes in place, so they
			// still line up with itemIsEmpty.
			if (itemIsEmpty.get(i)) {
				recycledEmpty.add(view);
			} else {
				recycledItems.add(view);
			}
		}
		itemIsEmpty.clear();
		if (viewAdapter == null) {
			return;
		}
		// With visibleItems 5, half is 3, which builds seven views covering current - 3 .. current
		// + 3.
		int half = visibleItems / 2 + 1;
		long count = getItemsCount();
		for (int k = -half; k <= half; k++) {
			// A long keeps currentItem + k from overflowing near Integer.MAX_VALUE.
			long index = (long) currentItem + k;
			View view;
			boolean empty = index < 0 || index >= count;
			if (empty) {
				view = viewAdapter.getEmptyView(recycledEmpty.poll(), itemsLayout);
			} else {
				view = viewAdapter.getItemView((int) index, recycledItems.poll(), itemsLayout);
			}
			// An adapter that returns null gets a plain view, sized like an empty slot.
			if (view == null) {
				view = new View(getContext());
				empty = true;
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					empty ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
			itemIsEmpty.add(empty);
		}
		layoutItems(getWidth());
	}

	private void layoutItems(int width) {
		// Before the first layout the width is 0, and measuring then would give no item height.
		if (width <= 0) {
			return;
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			// itemHeight comes from the first real item that has a height. If there is none, it
			// keeps its last value.
			if (!itemIsEmpty.get(i) && itemsLayout.getChildAt(i).getMeasuredHeight() > 0) {
				itemHeight = itemsLayout.getChildAt(i).getMeasuredHeight();
				break;
			}
		}
		// Empty views take the height of a real item, so the current item stays in the middle.
		boolean resized = false;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			ViewGroup.LayoutParams params = itemsLayout.getChildAt(i).getLayoutParams();
			if (itemIsEmpty.get(i) && params.height != itemHeight) {
				params.height = itemHeight;
				resized = true;
			}
		}
		// The second pass runs only when some empty view changed height.
		if (resized) {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		layoutItems(width);
		// For example, itemHeight 40 with 5 visible items asks for 200 px.
		int height = itemHeight * visibleItems;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutItems(w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemHeight <= 0 || itemsLayout.getChildCount() == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		// Centres child half, the current item. With half 3, itemHeight 40 and height 200, top is
		// 120 - 80 = 40, so the child at 120 draws at 80..120.
		int top = half * itemHeight + (itemHeight - getHeight()) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		int centerTop = (getHeight() - itemHeight) / 2;
		// Drawn after restore, so the highlight band is neither clipped nor shifted by the scroll.
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when the wheel cannot move, so they do not reach views below.
		if (!isEnabled() || viewAdapter == null || itemHeight <= 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				// lastTouchY moves only by the whole pixels used, so the fraction dropped by the
				// int cast carries over to the next move.
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A cancel never flings; it only settles on the nearest item.
			if (Math.abs(velocity) > minFlingVelocity && event.getAction() == MotionEvent.ACTION_UP) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with wide bounds. computeScroll feeds the changes in
				// getCurrY to doScroll, which is why lastScrollY is reset to 0.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (WheelScrollListener listener : scrollingListeners) {
				listener.onScrollStarted(this);
			}
		}
	}

	/**
	 * Moves the items by delta pixels, turning whole item heights into a change of the current
	 * item. At either end of the adapter the offset is held within one item.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero. An offset of 95 with itemHeight 40 gives 2 steps
		// and leaves 15.
		int steps = scrollingOffset / itemHeight;
		long target = (long) currentItem - steps;
		int count = getItemsCount();
		// At an end the steps are limited to the items left. The remainder is then capped at one
		// item, so the wheel pulls past the first or last item by one item at most.
		if (target < 0) {
			steps = currentItem;
			target = 0;
		} else if (target >= count) {
			steps = currentItem - count + 1;
			target = count - 1;
		}
		// For example, current 1, offset 130 and height 40 give 3 steps and target -2. That
		// becomes 1 step, target 0, and offset 90 capped to 40.
		scrollingOffset -= steps * itemHeight;
		if (scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		} else if (scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		changeCurrent((int) target);
		invalidate();
	}

	/**
	 * Turns to the nearest whole item, or finishes the scroll when already there.
	 */
	private void justify() {
		int distance = -scrollingOffset;
		// When pulled past the first or last item, the wheel always slides back to offset 0, never
		// onto a missing neighbour.
		boolean atStart = currentItem == 0 && scrollingOffset > 0;
		boolean atEnd = currentItem == getItemsCount() - 1 && scrollingOffset < 0;
		if (!atStart && !atEnd) {
			// More than half an item rolls on to the neighbour. Offset 25 of 40 gives distance 15,
			// and doScroll turns the full 40 into a step.
			if (scrollingOffset > itemHeight / 2) {
				distance = itemHeight - scrollingOffset;
			} else if (scrollingOffset < -itemHeight / 2) {
				distance = -itemHeight - scrollingOffset;
			}
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		// The scroller starts at 0 so computeScroll can feed deltas of getCurrY.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		invalidate();
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (WheelScrollListener listener : scrollingListeners) {
				listener.onScrollFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.isFinished()) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling that hits an end is stopped here so justify can bring the wheel back in.
			boolean stuck = (currentItem == 0 && scrollingOffset > 0)
					|| (currentItem == getItemsCount() - 1 && scrollingOffset < 0);
			if (!justifying && stuck) {
				scroller.forceFinished(true);
			}
		}
		// When a fling ends, justify starts the settle. When the settle ends, finishScrolling
		// resets the offset and tells the listeners.
		if (scroller.isFinished()) {
			if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		} else {
			// Keeps computeScroll being called every frame while the scroller runs.
			postInvalidateOnAnimation();
		}
	}
}

/*
 * A two-state slide switch drawn from three bitmaps: a background for each state and a thumb.
 * Touch events update nowX, touching and checked, then call invalidate so that onDraw places the
 * thumb from those fields. On release the switch snaps to the half the finger was in and notifies
 * the listener only if the state changed. By the drawing code, leftBitmap is the checked
 * background and rightBitmap the unchecked one. setChecked changes the state from code without
 * notifying the listener and without calling invalidate, and sets a one-shot pendingChecked flag
 * that the next onDraw consumes.
 */
package cn.telleto.android.digitize.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.telleto.android.digitize.hdlg_ryfylm.R;

public class SlipButton extends View implements View.OnTouchListener {
	private boolean checked = false;
	private boolean touching = false;
	private float downX, nowX;  //downX：按下时的x坐标，nowX：现在的x坐标(滑动时的坐标)
	/**
	 * Thumb rectangles at the two ends; onDraw reads only their left edges.
	 */
	private Rect leftBound;
	private Rect rightBound; // 滑块在左右两端时的位置
	private boolean hasListener = false; //用于检查是否已监听事件
	private OnChangedListener listener; // 实现监听器
	private Paint paint; //绘图定义
	private Bitmap leftBitmap; 
	private Bitmap rightBitmap; 
	private Bitmap thumbBitmap;
	/**
	 * One-shot flag set by setChecked and cleared by the next draw that sees it as true.
	 */
	private boolean pendingChecked;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void init() {
		this.paint = new Paint();
		this.leftBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.split_left_1);
		this.rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.split_right_1);
		this.thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);
		// leftBound starts at x 0. rightBound ends at the right bitmap's edge, so with a right
		// width of 100 and a thumb 40 wide its left edge is 60.
		this.leftBound = new Rect(0, 0, this.thumbBitmap.getWidth(),this.thumbBitmap.getHeight());
		this.rightBound = new Rect(this.rightBitmap.getWidth() - this.thumbBitmap.getWidth(), 0, this.rightBitmap.getWidth(),this.thumbBitmap.getHeight());
		// The view handles its own touches.
		this.setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.setMeasuredDimension(this.measureWidth(widthMeasureSpec),this.measureHeight(heightMeasureSpec));
	}

	//测量位图高度
	private int measureHeight(int height) {
		// EXACTLY keeps the given size, UNSPECIFIED takes the thumb height, and AT_MOST caps at
		// the thumb height; for example, AT_MOST 200 with a 50px thumb gives 50.
		int originalSize = 0;
		int mode = MeasureSpec.getMode(height);
		originalSize = MeasureSpec.getSize(height);
		switch (mode) {
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.UNSPECIFIED:
			originalSize = this.thumbBitmap.getHeight();
			break;
		case MeasureSpec.AT_MOST:
			originalSize = Math.min(this.thumbBitmap.getHeight(), originalSize);
			break;
		}
		return originalSize;
	}

	//测量位图宽度
	private int measureWidth(int width) {
		// Same rules as measureHeight, but based on the right background's width.
		int originalSize = 0;
		int mode = MeasureSpec.getMode(width);
		originalSize = MeasureSpec.getSize(width);
		switch (mode) {
			case MeasureSpec.EXACTLY:
				break;
			case MeasureSpec.UNSPECIFIED:
				originalSize = this.rightBitmap.getWidth();
				break;
			case MeasureSpec.AT_MOST:
				originalSize = Math.min(this.rightBitmap.getWidth(), originalSize);
				break;
		}
		return originalSize;
	}

	//重写onDraw事件 + 实现滚动动画
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The x chosen in this first block is provisional; the touching and at-rest branches below
		// always overwrite it.
		float x = 0;
		float bg = 0;
		Matrix matrix = new Matrix();
		
		// The half width uses integer division, so a width of 101 gives 50.
		if (this.nowX < (this.leftBitmap.getWidth() / 2)) { // 如果x坐标小于中间位置
			x = this.nowX - this.thumbBitmap.getWidth() / 2;
			bg = this.nowX - this.leftBitmap.getWidth();
			canvas.drawBitmap(this.rightBitmap, matrix, this.paint);
		}
		else {
			x = this.leftBitmap.getWidth() - this.thumbBitmap.getWidth() / 2;
			bg = x - this.leftBitmap.getWidth();
			canvas.drawBitmap(this.leftBitmap, matrix, this.paint);
		}

		// While dragging, the thumb is centred on the finger: nowX 70 with a 40px thumb gives x
		// 50. Past the right edge it is pinned, and past 0 it is set to 0.
		if (this.touching) { // 按下状态的位移
			if (this.nowX >= this.leftBitmap.getWidth()) {
				x = this.leftBitmap.getWidth() - this.thumbBitmap.getWidth() / 2;
			}
			else if (this.nowX < 0) {
				x = 0;
			}
			else {
				x = this.nowX - this.thumbBitmap.getWidth() / 2;
			}
		} else {
			// At rest, the checked flag decides, and drawing leftBitmap here covers the background
			// picked above from a possibly stale nowX.
			if (this.checked == true) { // 选中：滑块在右端
				x = this.rightBound.left;
				canvas.drawBitmap(this.leftBitmap, matrix, this.paint);
			}
			else { // 未选中：滑块在左端
				x = this.leftBound.left;
			}
		}

		// After setChecked(true), the next draw shows the checked look whatever nowX is, and then
		// the XOR clears the flag.
		if (pendingChecked) //未按下状态的显示（即直接设为true）
		{
			canvas.drawBitmap(this.leftBitmap, matrix, this.paint);
			x = this.rightBound.left;
			pendingChecked = pendingChecked ^ true;
		}

		// The final clamp keeps the thumb inside the left bitmap: with width 100 and thumb 40, x
		// stays within 0 to 60.
		if (x < 0) { // 超左边框
			x = 0;
		}
		else if (x > this.leftBitmap.getWidth() - this.thumbBitmap.getWidth()) { // 超右边框
			x = this.leftBitmap.getWidth() - this.thumbBitmap.getWidth();
		}
		canvas.drawBitmap(this.thumbBitmap, x, 0, this.paint);
	}

	public void setOnChangedListener(OnChangedListener listener) { // 设置监听，使变化在监听器中实现
		// hasListener guards the onChanged calls below.
		this.hasListener = true;
		this.listener = listener;
	}

	public void setChecked(boolean check) { // 强制滑块状态
		// Neither redraws nor calls the listener.
		this.pendingChecked = check;
		this.checked = check;
	}

	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			this.nowX = event.getX(); //移动处理
			break;
		case MotionEvent.ACTION_DOWN: //按下处理
			// A press outside the left bitmap's width or height returns false and never starts a
			// drag.
			if (event.getX() > this.leftBitmap.getWidth()
					|| event.getY() > this.leftBitmap.getHeight()) { // 无效范围
				return false;
			}
			this.touching = true;
			this.downX = event.getX();
			this.nowX = this.downX;
			break;
		case MotionEvent.ACTION_CANCEL: //取消事件
			this.touching = false;
			// Cancel snaps by the last move position, while ACTION_UP uses the release coordinate.
			boolean statusChange_CANCEL = this.checked; // 记录原状态
			if (this.nowX >= (this.leftBitmap.getWidth() / 2)) //滑动到右半边
			{
				this.nowX = this.leftBitmap.getWidth() - this.thumbBitmap.getWidth() / 2; //停在右端
				this.checked = true; //状态为选中
			}
			else 
			{
				// For a left-side release, nowX is shifted by half a thumb, but at rest onDraw
				// places the thumb at leftBound regardless.
				this.nowX = this.nowX - this.thumbBitmap.getWidth() / 2;
				this.checked = false; // 状态为未选中
			}
			if (this.hasListener && statusChange_CANCEL != this.checked) { // 已设置监听器，并且状态已改变
				this.listener.onChanged(this.checked); // 触发监听器
			}
			break;
		case MotionEvent.ACTION_UP: //抬手事件
			this.touching = false;
			boolean statusChange_UP = this.checked; // 记录原状态
			float lastX = event.getX();
			// With a left width of 100, a release at x 50 or more checks the switch and below 50
			// unchecks it.
			if (lastX >= (this.leftBitmap.getWidth() / 2)) // 抬手位置在右半边
			{
				this.nowX = this.leftBitmap.getWidth() - this.thumbBitmap.getWidth() / 2;
				this.checked = true; // 状态确定为选中
			}
			else
			{
				this.nowX = this.nowX - this.thumbBitmap.getWidth() / 2;
				this.checked = false; // 状态确定为未选中
			}
			if (this.hasListener && statusChange_UP != this.checked) { // 已设置监听器，并且状态已改变
				this.listener.onChanged(this.checked); // 触发监听器
			}
			break;
		default:
			break;
		}
		// Every action, ignored ones included, triggers a redraw and returns true to keep
		// receiving the gesture.
		this.invalidate();
		return true;
	}

	public interface OnChangedListener { // 状态改变监听
		public void onChanged(boolean statu);
	}
}

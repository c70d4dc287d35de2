// Stand-in for MPAndroidChart's Chart (the library is not served here): a view that holds its data,
// description, legend, x axis and settings, and draws them plainly (the library's renderers are not
// rebuilt). Sizes given in dp are turned into pixels, as the library does.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data = null;
    protected String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected Highlight[] highlighted = null;
    protected final RectF extraOffsets = new RectF();
    /** How much of the data the running animation shows, 0 to 1. */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDescription(Description desc) {
        description = desc;
    }

    /** null clears every highlight. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
        invalidate();
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(dp(left), dp(top), dp(right), dp(bottom));
    }

    public void animateX(int durationMillis) {
        animatePhase(durationMillis, true);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int durationMillis, final boolean x) {
        // ValueAnimator's default interpolator eases in and out here, whereas the library's
        // animateX runs linearly by default.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextSize(dp(10f));
        if (data == null) {
            if (!TextUtils.isEmpty(noDataText)) {
                paint.setColor(0xFFF7BD33);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        RectF content = new RectF(getPaddingLeft() + extraOffsets.left, getPaddingTop() + extraOffsets.top,
                getWidth() - getPaddingRight() - extraOffsets.right,
                getHeight() - getPaddingBottom() - extraOffsets.bottom);
        if (legend.isEnabled()) {
            drawLegend(canvas, content);
            content.bottom -= dp(20f);
        }
        drawData(canvas, content);
        if (description.isEnabled() && !TextUtils.isEmpty(description.getText())) {
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setTextSize(dp(8f));
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), paint);
        }
    }

    /** One coloured square and the label of each data set, along the bottom. */
    private void drawLegend(Canvas canvas, RectF content) {
        float x = content.left;
        float y = content.bottom - dp(5f);
        float box = dp(8f);
        paint.setTextAlign(Paint.Align.LEFT);
        // All entries go in one row and may run past the right edge; the library lays the legend
        // out by its position settings.
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + dp(4f);
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x, y, paint);
            x += paint.measureText(label) + dp(10f);
        }
    }

    /** Draws the data into the area left for it. */
    protected abstract void drawData(Canvas canvas, RectF content);
}

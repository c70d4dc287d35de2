// Stand-in for MPAndroidChart's LineChart (the library is not served here): each data set as a line
// (dashed if so set, with a dot on each point if so set, and each value written above it) over the
// range of the left axis, with the grid lines and labels of each axis that is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The library's XAxis draws labels and grid lines by default; this stub's x axis is only a
 * baseline.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private static final int GRID_LINES = 5;
    private final DecimalFormat axisFormat = new DecimalFormat("###,###,##0.#");

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float xMin = data.getXMin();
        float xMax = data.getXMax();
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        float yMin = axisLeft.getAxisMinimum(data.getYMin());
        float yMax = axisLeft.getAxisMaximum(data.getYMax());
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        RectF plot = new RectF(content);
        plot.inset(dp(30f), dp(10f));
        drawYAxis(canvas, axisLeft, plot, yMin, yMax, true);
        drawYAxis(canvas, axisRight, plot, yMin, yMax, false);
        if (xAxis.isEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(Color.GRAY);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            // The animation reveals the points from left to right.
            int shown = (int) Math.ceil(entries.size() * phaseX);
            float[] xs = new float[shown];
            float[] ys = new float[shown];
            Path path = new Path();
            for (int i = 0; i < shown; i++) {
                xs[i] = plot.left + (entries.get(i).getX() - xMin) / (xMax - xMin) * plot.width();
                // phaseY raises points from the bottom of the plot. The library scales each y
                // value toward 0 instead, so the two match only when yMin is 0.
                ys[i] = plot.bottom - (entries.get(i).getY() - yMin) / (yMax - yMin) * plot.height() * phaseY;
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setPathEffect(set.getDashPathEffect());
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setTextSize(dp(data.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < shown; i++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getColor(i));
                    canvas.drawCircle(xs[i], ys[i], dp(4f), paint);
                }
                paint.setColor(data.getValueTextColor());
                canvas.drawText(data.formatValue(entries.get(i).getY()), xs[i], ys[i] - dp(6f), paint);
            }
        }
        paint.setPathEffect(null);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, RectF plot, float yMin, float yMax, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextSize(dp(10f));
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= GRID_LINES; i++) {
            float value = yMin + (yMax - yMin) * i / GRID_LINES;
            float y = plot.bottom - plot.height() * i / GRID_LINES;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setPathEffect(axis.getGridDashPathEffect());
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(axis.getTextColor());
            canvas.drawText(axisFormat.format(value), left ? plot.left - dp(4f) : plot.right + dp(4f), y, paint);
        }
        if (axis.isDrawZeroLineEnabled() && yMin < 0f && yMax > 0f) {
            float y = plot.bottom - (0f - yMin) / (yMax - yMin) * plot.height();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
    }
}

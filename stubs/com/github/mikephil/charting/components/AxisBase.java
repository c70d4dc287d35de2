// Stand-in for MPAndroidChart's AxisBase (the library is not served here): an axis range and how
// its grid lines are drawn.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {
    protected DashPathEffect gridDashPathEffect = null;
    protected boolean customMaximum = false;
    protected boolean customMinimum = false;
    protected float axisMaximum = 0f;
    protected float axisMinimum = 0f;
    protected boolean drawLimitLinesBehindData = false;

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    /** The range: a set end where one was set, otherwise the end of the data. */
    public float getAxisMaximum(float dataMax) {
        // The data's ends are used unpadded here; the library's YAxis pads each end by 10% of the
        // range.
        return customMaximum ? axisMaximum : dataMax;
    }

    public float getAxisMinimum(float dataMin) {
        return customMinimum ? axisMinimum : dataMin;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }
}

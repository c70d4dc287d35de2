// Stand-in for MPAndroidChart's XAxis (the library is not served here): the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}

// Stand-in for MPAndroidChart's Legend (the library is not served here): whether a chart lists
// its data sets, each with its colour and label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

// Stand-in for MPAndroidChart's ValueFormatter (the library is not served here): turns a value
// into the text drawn beside it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * Abstract here; the library's method has a body giving String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}

// Stand-in for MPAndroidChart's PieEntry (the library is not served here): one slice's value and
// the object it is tagged with.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }

    public float getValue() {
        return getY();
    }
}

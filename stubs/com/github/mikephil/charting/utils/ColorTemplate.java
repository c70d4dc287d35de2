// Stand-in for MPAndroidChart's ColorTemplate (the library is not served here): turns colour
// resource ids into colours.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class ColorTemplate {
    public static List<Integer> createColors(Resources r, int[] colors) {
        List<Integer> result = new ArrayList<>(colors.length);
        for (int id : colors) {
            result.add(r.getColor(id));
        }
        return result;
    }
}

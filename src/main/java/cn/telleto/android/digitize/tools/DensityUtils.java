package cn.telleto.android.digitize.tools;

import android.content.Context;

public class DensityUtils {

    /**
     * Pixels for a size in dp on this screen, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 10 dp at density 1.5 gives 15.
        return (int) (dp * density + 0.5F);
    }
}

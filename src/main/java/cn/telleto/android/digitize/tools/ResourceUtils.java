package cn.telleto.android.digitize.tools;

import android.content.Context;

public class ResourceUtils {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        // Only drawables in the app's own package are searched; a name of any other resource type
        // gives 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

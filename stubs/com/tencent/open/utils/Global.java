// Stand-in for the QQ Open SDK's Global (the SDK is not served here): the application context the
// SDK was created with.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}

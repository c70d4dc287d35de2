/*
 * Gets the running application's Context through a cached reflective handle to
 * ActivityThread.currentApplication, then passes it with false to g on the object returned by
 * f_2.b(). b skips the reflection: it passes the caller's application context and that object's d
 * field to its c method.
 */
package com.alipay.sdk.m.l0;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class b_2 {

    /**
     * Filled on the first call to a() and reused afterwards, so the class lookup runs only until
     * it first succeeds.
     */
    public static Method a;

    // Resolves the running application through ActivityThread.currentApplication() via reflection
    public static final boolean a() {
        Context context = null;
        try {
            if (a == null) {
                Class<?> cls_ActivityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication_Method = cls_ActivityThread.getMethod("currentApplication");
                currentApplication_Method.setAccessible(true);
                a = currentApplication_Method;
            }
            context = (Context) a.invoke(null);
        } catch (Exception e) {
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
        }
        // A reflection failure is only logged and leaves context null, so callers get false
        // instead of an exception.
        if (context == null) {
            return false;
        }
        return f_2.b().g(context, false);
    }

    public static String b(Context context) {
        f_2 alipayDevIdService = f_2.b();
        return alipayDevIdService.c(context.getApplicationContext(), alipayDevIdService.d);
    }

}

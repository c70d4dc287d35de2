// Stand-in for the Alipay SDK's device-identifier service that b_2 calls (the SDK is not served
// here): the host has no identifier provider, so nothing is supported and no identifier is read.
package com.alipay.sdk.m.l0;

import android.content.Context;

import java.lang.reflect.Method;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    /** The provider's identifier getter; none on this host. */
    public Method d;

    public static f_2 b() {
        return INSTANCE;
    }

    /** Whether a provider answers. */
    public boolean g(Context context, boolean log) {
        return d != null;
    }

    /** The identifier the getter returns, or null without one. */
    public String c(Context context, Method getter) {
        if (getter == null) {
            return null;
        }
        try {
            Object id = getter.invoke(null, context);
            return id == null ? null : id.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

// Stand-in for the Alibaba HTTPDNS SDK, which no registry here serves: hands out the one service.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public final class HttpDns {
    private static HttpDnsService service;

    private HttpDns() {
    }

    /**
     * Account id and secret are ignored here; the SDK resolves through that account.
     */
    public static synchronized HttpDnsService getService(Context context, String accountId, String secret) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}

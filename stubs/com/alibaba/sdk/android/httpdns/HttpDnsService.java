// Stand-in for the Alibaba HTTPDNS SDK, which no registry here serves. It resolves through the
// platform's own resolver: getIpByHostAsync answers from its cache at once and resolves a host it
// has not seen in the background, as the real service does.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    private final Map<String, String> resolved = new ConcurrentHashMap<>();
    private final Map<String, Boolean> pending = new ConcurrentHashMap<>();
    private DegradationFilter degradationFilter;

    public void setDegradationFilter(DegradationFilter filter) {
        degradationFilter = filter;
    }

    /**
     * These setters keep nothing here; the SDK applies each one to its lookups.
     */
    public void setPreResolveAfterNetworkChanged(boolean enabled) {
    }

    public void setHTTPSRequestEnabled(boolean enabled) {
    }

    public void setCachedIPEnabled(boolean enabled) {
    }

    public void setAuthCurrentTime(long seconds) {
    }

    public void setTimeoutInterval(int millis) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    public void setExpiredIPEnabled(boolean enabled) {
    }

    public String getIpByHostAsync(String host) {
        if (host == null || (degradationFilter != null && degradationFilter.shouldDegradeHttpDNS(host))) {
            return null;
        }
        String ip = resolved.get(host);
        if (ip == null) {
            resolveLater(host);
        }
        return ip;
    }

    private void resolveLater(final String host) {
        if (pending.putIfAbsent(host, Boolean.TRUE) != null) {
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                resolved.put(host, InetAddress.getByName(host).getHostAddress());
            } catch (Exception e) {
                // Unknown host: the caller keeps going by domain.
            } finally {
                pending.remove(host);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}

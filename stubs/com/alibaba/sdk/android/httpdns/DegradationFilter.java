// Stand-in for the Alibaba HTTPDNS SDK, which no registry here serves: the filter the app hands in.
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}

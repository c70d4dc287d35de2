/*
 * Settings for one domain: its IPs, retry count and weighted IP entries.
 */
package com.welderex.network.pojo

class ChildConfigInfo {
    var domain: String? = null
    var ip: List<String>? = null
    var retry: Int = 0
    var ipWeight: MutableList<IpInfo>? = null
}

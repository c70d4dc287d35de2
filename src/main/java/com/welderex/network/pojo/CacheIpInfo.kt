/*
 * Pairs a parsed IpConfigInfo with an integer state that starts at zero.
 */
package com.welderex.network.pojo

class CacheIpInfo  {
    var ip_config: IpConfigInfo? = null

    var state: Int = 0

}

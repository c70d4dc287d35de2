/*
 * Groups the ipver value with a list of per-domain ChildConfigInfo entries.
 */
package com.welderex.network.pojo

class IpConfigInfo{
    var ipver: String? = null

    var config: MutableList<ChildConfigInfo>? = null
}

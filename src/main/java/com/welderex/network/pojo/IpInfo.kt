/*
 * One IP address with an integer weight that is zero until set.
 */
package com.welderex.network.pojo

class IpInfo {
    var ip: String? = null
    var weight: Int = 0
}

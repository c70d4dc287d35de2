/*
 * Sets up the HttpDns resolver and keeps a per-domain cache of backup IP addresses fetched from a
 * server, all as shared state in one companion object. configure stores the server and resolver
 * settings, builds the resolver, then calls updateBackupIps. That method first reloads the last
 * saved response through resetBackupIps and loadCachedIps, then fetches a fresh one on a
 * background thread. loadCachedIps turns a response into ipConfigCache entries with zero weights,
 * and startSpeedTest later halves the weight of an address that answers. ProxyDegradeFilter makes
 * the resolver step aside while a system HTTP proxy is set.
 */
package net.selrenix.cache

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.ids.ResourceIds
import app.net.http.HttpRequestClient
import app.prefs.PrefsDelegate
import com.alibaba.sdk.android.httpdns.DegradationFilter
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.google.gson.Gson
import com.welderex.log.api.WelderexLogApi
import com.welderex.network.config.NetworkConfig
import com.welderex.network.pojo.CacheIpInfo
import com.welderex.network.pojo.ChildConfigInfo
import com.welderex.network.pojo.IpConfigInfo
import com.welderex.network.pojo.IpInfo
import org.json.JSONObject
import java.io.File

class HttpDnsManager {

    companion object {

        var cid: String? = null
        private var accountType: String? = null

        /**
         * The getter turns any value of zero or below into 15000, so a never-set field or an
         * assigned -5 both read as 15000; configure only writes positive values.
         */
        var timeoutInterval: Int = 0
            get() = if (field > 0) field else 15000

        /**
         * Maps a host to the millisecond time its last speed test was started; startSpeedTest uses
         * it to skip repeats, and loadCachedIps empties it so a reloaded list can be tested again.
         */
        private val hostSpeedTimeLine: HashMap<String, Long> = HashMap()
        private var appId: String? = null
        private var appSecret: String? = null
        var debugHost: String? = null
        private var timeOffset: Long = 0

        var httpDnsService: HttpDnsService? = null

        /**
         * Keyed by the domain of each child config; loadCachedIps adds or replaces entries but
         * leaves in place any domains that a newer response omits.
         */
        val ipConfigCache: HashMap<String, ChildConfigInfo> = HashMap()

        private val tag: String by lazy { HttpDnsManager::class.java.simpleName }

        /**
         * 配置HttpDns和服务器数据
         * @param context 上下文
         * @param serverCid 请求服务器使用的cid
         * @param serverAccountType 账号类型
         * @param mApkId 包ID
         * @param mSoftId 软件ID
         * @param aliAppId 阿里服务的ID
         * @param aliAppSecret 阿里服务验证key
         * @param aliTimeOffset 阿里服务的时间戳时差
         * @param aliTimeoutInterval 阿里服务的超时时间
         */
        fun configure(
            context: Context?,
            serverCid: String?,
            serverAccountType: String?,
            mApkId: String?,
            mSoftId: String?,
            aliAppId: String?,
            aliAppSecret: String?,
            aliTimeOffset: Long,
            aliTimeoutInterval: Int
        ) {
            // A null context returns before any field is set, so the resolver is not built and the
            // backup list is not fetched.
            if (context == null) {
                return
            }
            // Only a non-empty argument is written through the delegate under key "0001";
            // otherwise the value saved earlier stays. The same holds for softId with key "0002".
            var apkId: String by PrefsDelegate(context, "0001", "")
            if (!mApkId.isNullOrEmpty()) {
                apkId = mApkId
            }
            var softId: String by PrefsDelegate(context, "0002", "")
            if (!mSoftId.isNullOrEmpty()) {
                softId = mSoftId
            }
            // These fields must be set before initHttpDnsService, which reads appId, appSecret,
            // timeOffset and timeoutInterval, and before updateBackupIps, which needs cid and
            // accountType.
            cid = serverCid
            accountType = serverAccountType
            this.appId = aliAppId
            this.appSecret = aliAppSecret
            this.timeOffset = aliTimeOffset
            // A non-positive argument keeps the earlier value, which the getter maps to 15000 when
            // nothing positive was ever set.
            if (aliTimeoutInterval > 0) {
                timeoutInterval = aliTimeoutInterval
            }
            initHttpDnsService(context)
            updateBackupIps(context)
        }

        /**
         * 重置备用IP列表
         */
        fun resetBackupIps(context: Context?) {
            if (context == null) {
                return
            }
            WelderexLogApi.nLog("resetBackupIps()")

            // Reads the response last saved by updateBackupIps under key "0003" and rebuilds the
            // cache from it without any network call.
            val cacheIpconfigData: String by PrefsDelegate(context, "0003", "")
            loadCachedIps(context, cacheIpconfigData)
        }

        /**
         * 设置调试域名，非空时给出提示
         * @param debugHost 调试域名
         */
        fun setDebugMode(context: Context?, debugHost: String?) {
            if (context == null) {
                return
            }
            WelderexLogApi.nLog("setDebugMode() debugHost=$debugHost")
            // The toast appears only for a non-empty host, but the field is assigned in every
            // case, so passing null or empty clears a previous debug host.
            if (!TextUtils.isEmpty(debugHost)) {
                val tips: String = context.getString(ResourceIds.debug_change_tips)
                Toast.makeText(context, tips, Toast.LENGTH_LONG).show()
            }
            this.debugHost = debugHost
        }

        /**
         * 对域名的备用IP测速，能连通时降低该IP的权重值
         */
        fun startSpeedTest(host: String, ip: String?) {
            WelderexLogApi.nLog("startSpeedTaskForHost()")
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(host)) {
                return
            }

            val nowMillis = System.currentTimeMillis()
            // Two hours is 7,200,000 ms; a host tested at 1,000 ms is skipped for any call before
            // 7,201,000 ms.
            if (hostSpeedTimeLine.containsKey(host)) {
                try {
                    val lastTime = hostSpeedTimeLine.get(host) ?: 0L
                    // 两个小时以内已经测过速，不再重复测速
                    if (lastTime > 0 && nowMillis - lastTime < 2 * 60 * 60 * 1000) {
                        return
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(tag, e)
                }
            }

            Thread {
                try {
                    // The time is recorded before the request, so a test that fails or throws
                    // still blocks new tests of this host for two hours.
                    hostSpeedTimeLine.put(host, nowMillis)

                    // Joins the host, a path separator and speed.png;
                    // HttpRequestClient.testIpReachable gets this URL together with the IP to try.
                    val speedUrl = "https://$host${File.separator}speed.png"
                    val isIpReachable = HttpRequestClient.testIpReachable(speedUrl, ip)
                    WelderexLogApi.error("${tag}","host speed url: $speedUrl ali ip: $ip can connect: $isIpReachable")
                    if (isIpReachable) {
                       WelderexLogApi.nLog("host: $host ali ip: $ip can connect update ip weight")
                        // Only a host matching a domain loaded by loadCachedIps is adjusted, and
                        // only the first ipWeight entry with the same address is halved; a weight
                        // of 8 becomes 4.
                        val configInfo = ipConfigCache[host]

                        configInfo?.let {
                            if (!it.ipWeight.isNullOrEmpty()) {
                                for (ipInfo in it.ipWeight!!) {
                                    if (ip == ipInfo!!.ip) {
                                        ipInfo.weight /= 2
                                        break
                                    }
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(tag,e)
                }
            }.start()

        }

        /**
         * Returns null only for a null context; otherwise the value held by the delegate under key
         * "0001", which configure writes. getSoftId does the same with key "0002".
         */
        fun getApkId(context: Context?): String? {
            if (context == null) {
                return null
            } else {
                val apkId: String by PrefsDelegate(context, "0001", "")
                return apkId
            }
        }

        fun getSoftId(context: Context?): String? {
            if (context == null) {
                return null
            } else {
                val softId: String by PrefsDelegate(context, "0002", "")
                return softId
            }
        }

        private fun initHttpDnsService(context: Context) {
            WelderexLogApi.nLog("initHttpDnsService() aliAppId=$appId")

            // Built from the credentials set in configure; each setter below is null-guarded
            // because the service reference is nullable.
            httpDnsService = HttpDns.getService(context, appId, appSecret)
            httpDnsService?.setDegradationFilter(ProxyDegradeFilter)

            httpDnsService?.setPreResolveAfterNetworkChanged(true)
            httpDnsService?.setHTTPSRequestEnabled(true)
            httpDnsService?.setCachedIPEnabled(true)
            // The resolver receives the current time in seconds, shifted by timeOffset
            // milliseconds; with 10,999 ms and an offset of 2,000 it gets 12.
            httpDnsService?.setAuthCurrentTime((System.currentTimeMillis() + timeOffset) / 1000)
            httpDnsService?.setTimeoutInterval(timeoutInterval)
            httpDnsService?.setLogEnabled(false)
            httpDnsService?.setPreResolveHosts(NetworkConfig.hostList)
            httpDnsService?.setExpiredIPEnabled(true)
        }

        private fun updateBackupIps(context: Context?) {
            if (context == null) {
                return
            }
            WelderexLogApi.nLog("updateBackupIps()")
            // Loads the saved response synchronously first, so ipConfigCache has entries before
            // the network reply arrives, even when cid is missing and the fetch is skipped.
            resetBackupIps(context)
            if (cid.isNullOrEmpty()) {
                WelderexLogApi.error(tag, "updateBackupIps end cid is null!")
                return
            }
            Thread() {
                run() {
                    try {
                        // The same seconds value goes into the ts query parameter and is passed to
                        // requestJsonString, so both carry one timestamp.
                        val timestamp: String = ((System.currentTimeMillis() + timeOffset) / 1000).toString()
                        var reqUrl = StringBuilder().apply {
                            append(NetworkConfig.buildDomainUrl(""))
                            append("endgame.php")
                            append("?").append("dzip=2").append("&")
                            append("atype=").append(accountType).append("&")
                            append("ver=").append(NetworkConfig.getVersionName(context)).append("&")
                            append("ts=").append(timestamp)
                        }.toString()
                        val dataParams = JSONObject().apply {
                            put("cid", cid)

                            // atype and dtype both carry accountType; ipver sends the version
                            // saved under key "0004" by loadCachedIps.
                            put("atype", accountType)
                            put("dtype", accountType)

                            val cacheIpconfigVersion: String by PrefsDelegate(context, "0004", "")
                            put("ipver", cacheIpconfigVersion)
                        }


                        val jsonString: String? = HttpRequestClient.requestJsonString(context,reqUrl, dataParams, true, true, timestamp)
                        // Only a non-empty reply replaces the saved response, so a failed or empty
                        // fetch keeps the previous copy for the next resetBackupIps.
                        if (!jsonString.isNullOrEmpty()) {
                            var cacheIpconfigData: String by PrefsDelegate(context, "0003", "")
                            cacheIpconfigData = jsonString
                        }
                        loadCachedIps(context, jsonString)
                        WelderexLogApi.error("${tag}","updateBackupIps result=$jsonString")
                    } catch (e: Exception) {
                        WelderexLogApi.exception(tag,e)
                        // Any exception in the fetch or parse empties the cache, leaving no backup
                        // addresses until the next successful load.
                        ipConfigCache.clear()
                    }
                }
            }.start()
        }

        private fun loadCachedIps(context: Context?, result:String?) {
            if (context == null) {
                return
            }

            try {
                // Cleared before the empty check, so every call, even one with no data, allows
                // fresh speed tests for all hosts.
                hostSpeedTimeLine.clear()
                var gson: Gson = Gson()
                if (result.isNullOrEmpty()) {
                    return
                }
                var cacheIpInfo: CacheIpInfo? = gson.fromJson(result, CacheIpInfo::class.java)
                cacheIpInfo?.let {
                    // ipConfigCache changes only when state is 1, ip_config is present and ipver
                    // is non-empty; otherwise the previous entries stay.
                    if (it.state == 1 && it.ip_config != null) {
                        val ipConfig: IpConfigInfo? = it.ip_config
                        if (ipConfig!!.ipver.isNullOrEmpty()) {
                            return
                        } else {
                            var cacheIpconfigVersion: String by PrefsDelegate(context, "0004", "")
                            // The stored version is overwritten whenever the response carries a
                            // different one, so it is also saved when nothing was stored yet.
                            if (cacheIpconfigVersion != ipConfig.ipver) {
                                cacheIpconfigVersion = ipConfig.ipver!!
                            }
                        }
                        if (ipConfig!!.config == null) {
                            return
                        }
                        var config : MutableList<ChildConfigInfo> = ipConfig!!.config!!
                        for (childConfigInfo: ChildConfigInfo in config) {
                            if (childConfigInfo.ip.isNullOrEmpty())  {
                                continue
                            }
                            // Each load replaces ipWeight with one entry per listed address at
                            // weight 0, discarding any halving done by earlier speed tests.
                            // Configs with no addresses are skipped, and those without a domain
                            // are built but not stored.
                            childConfigInfo.ipWeight = ArrayList<IpInfo>()
                            for (ip: String in childConfigInfo.ip!!) {
                                var ipInfo: IpInfo = IpInfo()
                                ipInfo.ip = ip
                                ipInfo.weight = 0
                                childConfigInfo.ipWeight!!.add(ipInfo)
                            }
                            if (childConfigInfo.domain != null) {
                                ipConfigCache.put(childConfigInfo.domain!!, childConfigInfo)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                ipConfigCache.clear()
                WelderexLogApi.exception(tag,e)
            }
        }

        private object ProxyDegradeFilter : DegradationFilter {

            override fun shouldDegradeHttpDNS(hostName: String?): Boolean {
                // Reads the JVM's standard proxy system properties; a missing port becomes -1.
                val proxyHost = System.getProperty("http.proxyHost")
                val proxyPort = System.getProperty("http.proxyPort")
                val port = (proxyPort ?: "-1").toInt()

                // 当有设置代理的时候放弃使用HttpDns走系统DNS
                val useProxy = (proxyHost != null && port != -1)
                if (useProxy) {
                    WelderexLogApi.nLog("httpdns解析，有代理降级处理:${hostName}")
                }


                return useProxy
            }
        }
    }
}

/*
 * Sends HTTP requests through HttpURLConnection, trying IP addresses for a URL's host before
 * falling back to the host name itself. Each public request method gathers candidate IPs from the
 * cached per-host config in HttpDnsManager plus an HTTP DNS lookup, and sorts them by weight. It
 * then calls a single-attempt helper per IP, and every helper opens its connection through
 * openConnection. The helpers report socket timeouts and socket errors with a marker (a one-byte
 * array or a fixed string); the fallback loop uses it to raise that IP's weight and try the next
 * one, and turns it into null before returning. Request and response bodies pass through DicCodec
 * when needCode is set.
 */
package app.net.http

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.alibaba.sdk.android.httpdns.HttpDnsService
import com.welderex.log.api.WelderexLogApi
import com.welderex.network.pojo.ChildConfigInfo
import com.welderex.network.pojo.IpInfo

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

import net.selrenix.cache.HttpDnsManager

import org.json.JSONObject

/**
 * 基于 HttpURLConnection 的 HTTP 请求客户端
 */
object HttpRequestClient {
    /**
     * Tag for the log calls that take one; the nLog, dLog and uLog calls in this object go without
     * it.
     */
    private val logTag = HttpRequestClient::class.java.simpleName

    /**
     * 打开HTTP连接（https时按Host头使用默认校验器校验证书）
     *
     * @param urlStr    请求的url
     * @param ipStr     请求的ip地址
     * @return  连接对象
     */
    private fun openConnection(
        urlStr: String?,
        ipStr: String?,
        isPost: Boolean
    ): HttpURLConnection? {
        // A null URL is the only early null. Otherwise any exception while building the connection
        // is logged, and whatever connection exists by then is configured and returned. That is
        // null if the very first URL could not be built.
        if (null == urlStr) {
            return null
        }
        // A debug host (WelderexNetworkApi.setDebugMode) takes the place of scheme and host in
        // every request; the IP list is not used then.
        val debugHost = HttpDnsManager.debugHost
        // A debug host replaces scheme, host and port: trailing slashes are trimmed and URL.file
        // (path plus query) is appended, so a debug host ending in "/" and a file "/a?b=1" join
        // with exactly one slash. URL(urlStr) here is outside the try below, so a malformed URL
        // throws to the caller, whose catch turns it into null.
        val urlStr = if (debugHost.isNullOrEmpty()) urlStr else debugHost.trimEnd('/') + URL(urlStr).file
        // Under a debug host the IP is dropped, so the request goes to the debug host by name.
        val ipStr = if (debugHost.isNullOrEmpty()) ipStr else null

        var httpConnection: HttpURLConnection? = null
        // Declared before the try so the settings block after it still knows the scheme when an
        // exception cut the try short.
        var isHttps = false
        try {
            // The scheme test runs on the URL after any debug-host replacement, so the debug
            // host's scheme decides whether the HTTPS settings below apply.
            isHttps = urlStr.startsWith("https://")
            val url = URL(urlStr)
            // A connection object for the host name is made first. It is kept only when no IP is
            // given; otherwise it is replaced by one for the IP URL.
            httpConnection = url.openConnection() as HttpURLConnection
            if (!ipStr.isNullOrEmpty()) {
                // Every occurrence of the host text, ignoring case, is replaced by the IP,
                // including any in the path or query. The Host header then carries the original
                // name to the server.
                val ipUrl = urlStr.replace(url.host, ipStr, true)
                httpConnection = URL(ipUrl).openConnection() as? HttpURLConnection
                httpConnection?.setRequestProperty("Host", url.host)
            } else {
                // The fallback methods pass "" for their host-name attempt, so this branch logs on
                // each of those requests as well as on a missing IP.
                WelderexLogApi.error(logTag, "ip=null! host request: $urlStr")
            }

            if (isHttps) {
                // The verifier checks the certificate against the Host header value rather than
                // the IP in the URL. It uses the connection's own URL host when no Host header was
                // set, and delegates to the platform default verifier.
                val httpsConnection = httpConnection as HttpsURLConnection?
                httpsConnection?.hostnameVerifier =
                    HostnameVerifier { _, session ->
                        val targetHost = httpsConnection
                            ?.getRequestProperty("Host")
                            ?: httpsConnection?.url?.host
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(targetHost, session)
                    }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }

        httpConnection?.apply {
            doInput = true
            useCaches = false
            instanceFollowRedirects = true
            requestMethod = if (isPost) "POST" else "GET"
            // Both timeouts come from HttpDnsManager.timeoutInterval and are milliseconds, as
            // HttpURLConnection defines them. Caching is off and redirects are followed.
            connectTimeout = HttpDnsManager.timeoutInterval
            readTimeout = HttpDnsManager.timeoutInterval

            // Every HTTPS connection, with or without an IP, gets a SniSocketFactory built from
            // this same connection object.
            if (isHttps) {
                (this as HttpsURLConnection).sslSocketFactory = SniSocketFactory(this)
            }

            var refer: String? = null
            try {
                // Referer is one of two fixed values, chosen by whether the final URL contains the
                // substring in the check. Both values are non-empty, so the header is set on every
                // connection reaching this block.
                refer = if (urlStr.contains("shangdi")) {
                    "https://cms.region-b.example/"
                } else {
                    "https://cms.main.example/"
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            if (!TextUtils.isEmpty(refer)) {
                setRequestProperty("Referer", refer)
            }
        }

        return httpConnection
    }

    /**
     * Makes one request and returns the body of an HTTP 200 response, passed through
     * DicCodec.decode when needCode is set. A one-byte array marks a socket timeout or socket
     * error, which requestBytesWithFallback uses to try another IP. Null means any other failure,
     * including a non-200 status. When data is non-empty, bytes is ignored for both header and
     * body.
     */
    private fun requestBytesOnce(context: Context?, url: String?, ip: String?, data: String?, bytes: ByteArray?, needCode: Boolean, isPost: Boolean, filePrefix: String?): ByteArray? {

        var inputStream: InputStream? = null
        var bodyStream: DataOutputStream? = null
        var bos: ByteArrayOutputStream? = null
        var httpConnection: HttpURLConnection? = null
        var result: ByteArray? = null
        try {
            httpConnection = openConnection(url, ip, isPost)
            // With neither form data nor bytes, no Content-Type header is set.
            if (!TextUtils.isEmpty(data)) {
                httpConnection?.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            } else if (bytes != null && httpConnection != null) {
                httpConnection.setRequestProperty("Content-Type", "application/octet-stream")
            }
            // For a POST, output is enabled even when there is no body, so an empty body is still
            // written and flushed before the response is read. A GET stays a GET unless it has a body.
            val sendsBody = isPost || !TextUtils.isEmpty(data) || bytes != null
            // doOutput has to be set before connect(), since HttpURLConnection refuses the change
            // once connected.
            httpConnection?.doOutput = sendsBody
            httpConnection?.connect()
            if (sendsBody) {
                bodyStream = DataOutputStream(httpConnection?.outputStream)
                if (!TextUtils.isEmpty(data)) {
                    // writeBytes sends only the low eight bits of each char, so data must already
                    // be single-byte text such as URL-encoded form fields.
                    bodyStream.writeBytes(data)
                } else if (bytes != null) {
                    bodyStream.write(bytes)
                }
                bodyStream.flush()
                bodyStream.close()
                // Nulling the closed stream keeps the finally block from closing it a second time.
                bodyStream = null
            }

            val buffer = ByteArray(1024)
            var finalRes: ByteArray? = null

            // Reading responseCode sends the request if needed and waits for the status line. Any
            // status other than 200, after redirects are followed, leaves result null.
            if (httpConnection != null && httpConnection.responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.inputStream
                bos = ByteArrayOutputStream()
                // Copies in 1024-byte chunks until end of stream. A 200 response with an empty
                // body gives an empty array, not null, and the fallback loop counts that as a
                // success.
                var number = inputStream.read(buffer)
                while (number != -1) {
                    bos.write(buffer, 0, number)
                    number = inputStream.read(buffer)
                }
                bos.flush()
                finalRes = bos.toByteArray()
                if (needCode) {
                    // When the URL contains HttpDnsManager.cid, two files in filesDir receive the
                    // request bytes as passed in and the raw response before decoding. The request
                    // bytes are null for a form-data request, and they were already encoded by the
                    // caller when needCode is set.
                    if (context != null && !HttpDnsManager.cid.isNullOrEmpty() && url != null && url.contains(HttpDnsManager.cid!!)) {
                        var path = File(context.filesDir, "cdataData.txt").absolutePath
                        NetworkUtils.writeBytesToFile(path, bytes)
                        path = File(context.filesDir, "sdataData.txt").absolutePath
                        NetworkUtils.writeBytesToFile(path, finalRes)
                    }
                    // Decoding uses HttpDnsManager.getApkId, while the fallback methods encode
                    // outgoing bytes with getSoftId.
                    finalRes = DicCodec.decode(finalRes, HttpDnsManager.getApkId(context), filePrefix)
                }
                result = finalRes
            } else {
                WelderexLogApi.nLog("https请求失败，httpConnection.getResponseCode():" + httpConnection?.responseCode)
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is not a SocketException subclass, so each has its own catch.
            // Connection refusals arrive as SocketException subclasses and get the same one-byte
            // marker.
            WelderexLogApi.exception(logTag, e)
            // 超时时返回长度为1的数组作为标记，供上层判断
            result = ByteArray(1)
        } catch (e: SocketException) {
            WelderexLogApi.exception(logTag, e)
            result = ByteArray(1)
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
            // Other failures, such as an IOException while reading or a malformed URL, give null.
            // The fallback loop treats null as final for the IP it was trying.
            result = null
        } finally {
            try {
                inputStream?.close()
                bodyStream?.close()
                bos?.close()
                httpConnection?.disconnect()
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
        }

        return result
    }

    /**
     * String counterpart of requestBytesOnce with the same connection, body and decode steps. The
     * result starts as the fixed timeout marker string, and the SocketTimeoutException and
     * SocketException catches leave it untouched. A non-200 status, any other exception or an
     * empty body returns null.
     */
    private fun requestStringOnce(context: Context?, url: String?, ip: String?, data: String?, bytes: ByteArray?, needCode: Boolean, isPost: Boolean, filePrefix: String?): String? {
        var inputStream: InputStream? = null
        var bodyStream: DataOutputStream? = null
        var bos: ByteArrayOutputStream? = null
        var httpConnection: HttpURLConnection? = null
        // This starting value doubles as the marker that requestStringWithFallback compares
        // against; every successful or failing path below, except the two socket catches, replaces
        // it.
        var text: String? = "http_request_result_socket_time_out"
        try {
            httpConnection = openConnection(url, ip, isPost)
            if (!TextUtils.isEmpty(data)) {
                httpConnection?.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            } else if (bytes != null && httpConnection != null) {
                httpConnection.setRequestProperty("Content-Type", "application/octet-stream")
            }
            val sendsBody = isPost || !TextUtils.isEmpty(data) || bytes != null
            httpConnection?.doOutput = sendsBody
            httpConnection?.connect()
            if (sendsBody) {
                bodyStream = DataOutputStream(httpConnection?.outputStream)
                if (!TextUtils.isEmpty(data)) {
                    bodyStream.writeBytes(data)
                } else if (bytes != null) {
                    bodyStream.write(bytes)
                }
                bodyStream.flush()
                bodyStream.close()
                bodyStream = null
            }

            val buffer = ByteArray(1024)
            var finalRes: ByteArray? = null

            if (httpConnection != null && httpConnection.responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.inputStream
                bos = ByteArrayOutputStream()
                var number = inputStream.read(buffer)
                while (number != -1) {
                    bos.write(buffer, 0, number)
                    number = inputStream.read(buffer)
                }
                bos.flush()
                finalRes = bos.toByteArray()
                if (needCode) {
                    if (context != null && !HttpDnsManager.cid.isNullOrEmpty() && url != null && url.contains(HttpDnsManager.cid!!)) {
                        var path = File(context.filesDir, "cdataData.txt").absolutePath
                        NetworkUtils.writeBytesToFile(path, bytes)
                        path = File(context.filesDir, "sdataData.txt").absolutePath
                        NetworkUtils.writeBytesToFile(path, finalRes)
                    }
                    finalRes = DicCodec.decode(finalRes, HttpDnsManager.getApkId(context), filePrefix)
                }
                // Bytes become text through String(ByteArray), which uses the platform default
                // charset, UTF-8 on Android.
                text = if (finalRes != null && finalRes.isNotEmpty()) String(finalRes) else null
            } else {
                WelderexLogApi.nLog("https请求失败，httpConnection.getResponseCode():" + httpConnection?.responseCode)
                text = null
            }
        } catch (e: SocketTimeoutException) {
            // Leaves text at its marker value, as does the SocketException catch below.
            WelderexLogApi.exception(logTag, e)
        } catch (e: SocketException) {
            WelderexLogApi.exception(logTag, e)
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
            text = null
        } finally {
            try {
                inputStream?.close()
                bodyStream?.close()
                bos?.close()
                httpConnection?.disconnect()
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
        }
        return text
    }

    /**
     * Opens a GET with the given IP and returns true once connect and the status read finish
     * without an exception. Any status code, 404 included, counts as reachable; nothing is read
     * from the body.
     */
    fun testIpReachable(url: String, ip: String?): Boolean {
        var httpConnection: HttpURLConnection? = null
        var testResult = false
        try {
            httpConnection = openConnection(url, ip, false)
            httpConnection?.setRequestProperty("Content-Type", "application/octet-stream")
            httpConnection?.connect()
            // Reading responseCode is what sends the request and waits for a reply, so a timeout
            // surfaces as an exception before testResult is set.
            WelderexLogApi.nLog("https ip 测速httpConnection.getResponseCode():" + httpConnection?.responseCode)
            testResult = true
        } catch (e: SocketTimeoutException) {
            WelderexLogApi.exception(logTag, e)
        } catch (e: SocketException) {
            WelderexLogApi.exception(logTag, e)
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        } finally {
            try {
                httpConnection?.disconnect()
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
        }
        return testResult
    }

    /**
     * 请求服务器 （有兜底） bytes返回值
     */
    private fun requestBytesWithFallback(context: Context?, url: String?, data: String?, bytes: ByteArray?, needCode: Boolean, isPost: Boolean, filePrefix: String?): ByteArray? {
        // An empty URL gives null before any encoding or lookup happens.
        if (null == url || "" == url) {
            return null
        }

        var result: ByteArray? = null
        var byteData = bytes
        // Request bytes are encoded once here, and every attempt below sends the same encoded
        // array. Form data in data is never encoded.
        if (bytes != null && needCode) {
            byteData = DicCodec.encode(bytes, HttpDnsManager.getSoftId(context), filePrefix)
        }

        try {
            // A URL that cannot be parsed lands in the catch at the end and yields null.
            val hostname = URL(url).host
            if (TextUtils.isEmpty(hostname)) return null

            var ipList: MutableList<IpInfo>? = null
            // The cached config for this host supplies the IP list and the attempt budget. With no
            // config or an empty ipWeight list, the list starts empty and the budget is 1. A retry
            // of 0 or less is raised to 1, so at least one IP attempt is allowed.
            val configInfo: ChildConfigInfo? = HttpDnsManager.ipConfigCache[hostname]
            var maxRetryCount = 1
            if (configInfo != null) {
                val ipWeights = configInfo.ipWeight
                if (ipWeights != null && ipWeights.size > 0) {
                    // The sort, the added HTTP DNS entry and the weight changes below all act on
                    // the list object the config returned.
                    ipList = ipWeights
                    maxRetryCount = configInfo.retry
                    if (maxRetryCount <= 0) {
                        maxRetryCount = 1
                    }
                }
            }
            if (ipList == null) {
                ipList = ArrayList()
            }

            // HTTP DNS
            var ipByHttpdns: String? = null
            val dnsService: HttpDnsService? = HttpDnsManager.httpDnsService
            if (dnsService != null) {
                ipByHttpdns = dnsService.getIpByHostAsync(hostname)
                WelderexLogApi.dLog("ali httpdns解析:$hostname --> $ipByHttpdns")
                // A null or empty answer adds nothing. An answer already in the list is not added
                // a second time and does not enlarge the budget.
                if (!ipByHttpdns.isNullOrEmpty() && ipList.none { it.ip == ipByHttpdns }) {
                    val info = IpInfo().apply {
                        ip = ipByHttpdns
                        weight = 0
                    }
                    ipList.add(info)
                    // The new entry starts at weight 0 and brings one extra attempt. A config with
                    // retry 2 plus an unseen HTTP DNS IP therefore allows 3 IP attempts.
                    maxRetryCount += 1
                }
            }

            var ipStr: String? = null
            if (ipList.size > 1) {
                // Ascending weight puts IPs with fewer recent timeouts first. sortBy is stable, so
                // an HTTP DNS entry stays after config entries of equal weight.
                ipList.sortBy { it.weight }
            }

            // Example: A(0), C(0, from HTTP DNS), B(1) with budget 3. A times out and rises to
            // weight 1, then C returns a body, stays at 0, and the loop stops with C's result.
            // Entries at weight 3 or more are skipped without using budget, and once the budget
            // reaches 0 the rest are skipped. A null result ends the loop at once without trying
            // further IPs.
            for ((index, info) in ipList.withIndex()) {
                if (maxRetryCount <= 0 || info.weight >= 3) {
                    continue
                }
                WelderexLogApi.info(logTag, "request by ip: " + info.ip + " current try times: " + index)
                maxRetryCount--
                ipStr = info.ip
                result = requestBytesOnce(context, url, ipStr, data, byteData, needCode, isPost, filePrefix)
                if (result != null) {
                    if (result.size == 1) {
                        info.weight = info.weight + 1 // 如果网络访问超时则加一个权重，超过3后不再访问 直到最后调用域名访问
                        continue
                    } else {
                        // A success lowers the weight by one, never below 0.
                        info.weight = info.weight - 1
                        if (info.weight < 0) {
                            info.weight = 0
                        }
                    }
                }

                break
            }

            // A null result falls back to the host name only when HTTP DNS gave no IP; with an
            // HTTP DNS IP present, null is returned without that attempt. An empty list also
            // reaches this case, so a host with neither config nor HTTP DNS answer is requested by
            // name directly.
            if (result == null) {
                if (TextUtils.isEmpty(ipByHttpdns)) {
                    // 常规请求
                    WelderexLogApi.info(logTag, "request by domain")
                    // The "" IP makes openConnection build the request for the host name.
                    result = requestBytesOnce(context, url, "", data, byteData, needCode, isPost, filePrefix)
                }
            } else if (result.size == 1) {
                // 超时兜底请求
                WelderexLogApi.info(logTag, "request by domain")
                // A marker here means the last IP attempt timed out or hit a socket error. The
                // host name gets one more attempt, whose result replaces the marker.
                result = requestBytesOnce(context, url, "", data, byteData, needCode, isPost, filePrefix)
            } else if (ipStr != null && !ipByHttpdns.isNullOrEmpty() && ipStr != ipByHttpdns) {
                // When the IP that answered differs from the HTTP DNS answer,
                // HttpDnsManager.startSpeedTest receives the host and that answer.
                HttpDnsManager.startSpeedTest(hostname, ipByHttpdns)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }

        // The marker never leaves this method: any one-byte array, including one from the
        // host-name attempt, becomes null.
        if (result?.size == 1) {
            result = null
        }

        return result
    }

    /**
     * 请求服务器 （有兜底） String返回值
     */
    private fun requestStringWithFallback(context: Context?, url: String?, data: String?, bytes: ByteArray?, needCode: Boolean, isPost: Boolean, filePrefix: String?): String? {
        // Same flow as requestBytesWithFallback, with the marker being the fixed string
        // requestStringOnce starts with instead of a one-byte array.
        if (null == url || "" == url) {
            return null
        }

        var result: String? = null
        var byteData = bytes
        if (bytes != null && needCode) {
            // With needCode only the raw bytes are encoded; form data in data goes out as given,
            // while the response is still decoded.
            byteData = DicCodec.encode(bytes, HttpDnsManager.getSoftId(context), filePrefix)
        }

        try {
            val hostname = URL(url).host
            if (TextUtils.isEmpty(hostname)) return null

            var ipList: MutableList<IpInfo>? = null
            val configInfo: ChildConfigInfo? = HttpDnsManager.ipConfigCache[hostname]
            var maxRetryCount = 1
            if (configInfo != null) {
                val ipWeights = configInfo.ipWeight
                if (ipWeights != null && ipWeights.size > 0) {
                    ipList = ipWeights
                    maxRetryCount = configInfo.retry
                    if (maxRetryCount <= 0) {
                        maxRetryCount = 1
                    }
                }
            }
            if (ipList == null) {
                ipList = ArrayList()
            }

            // HTTP DNS
            var ipByHttpdns: String? = null
            val dnsService: HttpDnsService? = HttpDnsManager.httpDnsService
            if (dnsService != null) {
                ipByHttpdns = dnsService.getIpByHostAsync(hostname)
                WelderexLogApi.dLog("ali httpdns解析:$hostname --> $ipByHttpdns")
                if (!ipByHttpdns.isNullOrEmpty() && ipList.none { it.ip == ipByHttpdns }) {
                    val info = IpInfo().apply {
                        ip = ipByHttpdns
                        weight = 0
                    }
                    ipList.add(info)
                    maxRetryCount += 1
                }
            }

            var ipStr: String? = null
            if (ipList.size > 1) {
                ipList.sortBy { it.weight }
            }

            for ((index, info) in ipList.withIndex()) {
                if (maxRetryCount <= 0 || info.weight >= 3) {
                    continue
                }
                WelderexLogApi.info(logTag, "request by ip: " + info.ip + " current try times: " + index)
                maxRetryCount--
                result = requestStringOnce(context, url, info.ip, data, byteData, needCode, isPost, filePrefix)
                // requestStringOnce never returns an empty string, so this is a null test in
                // practice, and null ends the loop.
                if (!result.isNullOrEmpty()) {
                    if (result == "http_request_result_socket_time_out") {
                        info.weight = info.weight + 1 // 如果网络访问超时则加一个权重，超过3后不再访问 直到最后调用域名访问
                        continue
                    } else {
                        info.weight = info.weight - 1
                        if (info.weight < 0) {
                            info.weight = 0
                        }
                        // Unlike the byte variant, ipStr is set only on success, so the speed-test
                        // check below sees the IP that answered.
                        ipStr = info.ip
                    }
                }

                break
            }

            // Same fallback rules as the byte variant: a name attempt after null only without an
            // HTTP DNS answer, and always after the marker.
            if (result == null) {
                if (TextUtils.isEmpty(ipByHttpdns)) {
                    // 常规请求
                    WelderexLogApi.info(logTag, "request by domain")
                    result = requestStringOnce(context, url, "", data, byteData, needCode, isPost, filePrefix)
                }
            } else if (result == "http_request_result_socket_time_out") {
                // 超时兜底请求
                WelderexLogApi.info(logTag, "request by domain")
                result = requestStringOnce(context, url, "", data, byteData, needCode, isPost, filePrefix)
            } else if (ipStr != null && !ipByHttpdns.isNullOrEmpty() && ipStr != ipByHttpdns) {
                HttpDnsManager.startSpeedTest(hostname, ipByHttpdns)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }

        // Turns the marker into null, including when the host-name attempt timed out too.
        if (result == "http_request_result_socket_time_out") {
            result = null
        }

        return result
    }

    /**
     * Sends the JSON text as UTF-8 bytes, Kotlin's toByteArray default, so with needCode the body
     * is encoded and the response decoded. A null JSON sends no body and no Content-Type, and
     * isPost alone decides the method.
     */
    fun requestJsonBytes(context: Context?, url: String?, json: JSONObject?, needCode: Boolean, isPost: Boolean, filePrefix: String?): ByteArray? {
        if (null == url || "" == url) {
            return null
        }

        val result = requestBytesWithFallback(context, url, null, json?.toString()?.toByteArray(), needCode, isPost, filePrefix)
        if (result == null) {
            WelderexLogApi.uLog("$url [false][$json]")
        } else {
            WelderexLogApi.uLog("$url [true]")
        }
        // Logs the URL, the request JSON and whether the result was null at error level on every
        // call, success or not.
        WelderexLogApi.error(logTag, "$url\ncontent：　$json\nresult is null：　${result == null}")

        return result
    }

    /**
     * cdata is sent as a form-encoded body through writeBytes and is never passed to
     * DicCodec.encode, while the response is decoded when needCode is set. Empty or null cdata
     * with isPost false gives a plain GET.
     */
    fun requestCdataString(context: Context?, url: String?, cdata: String?, needCode: Boolean, isPost: Boolean, filePrefix: String?): String? {
        if (null == url || "" == url) {
            return null
        }

        val result = requestStringWithFallback(context, url, cdata, null, needCode, isPost, filePrefix)
        // TextUtils.isEmpty treats null and "" alike, though the string path only ever yields null
        // for failures.
        if (TextUtils.isEmpty(result)) {
            WelderexLogApi.uLog("$url [false][$cdata]")
        } else {
            WelderexLogApi.uLog("$url [true]")
        }
        WelderexLogApi.error(logTag, "${url}\ncontent：　${cdata}\nresult：　${result}")
        return result
    }

    /**
     * Same request as requestJsonBytes, but the response comes back as text, null when empty.
     */
    fun requestJsonString(context: Context?, url: String?, json: JSONObject?, needCode: Boolean, isPost: Boolean, filePrefix: String?): String? {
        if (null == url || "" == url) {
            return null
        }

        val result = requestStringWithFallback(context, url, null, json?.toString()?.toByteArray(), needCode, isPost, filePrefix)
        if (TextUtils.isEmpty(result)) {
            WelderexLogApi.uLog("$url [false][$json]")
        } else {
            WelderexLogApi.uLog("$url [true]")
        }
        WelderexLogApi.error(logTag, "${url}\ncontent：　${json}\nresult：　${result}")
        return result
    }

    /**
     * Sends raw bytes as application/octet-stream, encoded first when needCode is set, and returns
     * the response as text.
     */
    fun requestBytesAsString(context: Context?, url: String?, bytes: ByteArray?, needCode: Boolean, isPost: Boolean, filePrefix: String?): String? {
        if (null == url || "" == url) {
            return null
        }

        val result = requestStringWithFallback(context, url, null, bytes, needCode, isPost, filePrefix)
        WelderexLogApi.uLog("$url [${!result.isNullOrEmpty()}]")
        WelderexLogApi.error(logTag, "${url}\nresult：　${result}")
        return result
    }

    /**
     * Downloads url to path with the same IP ordering, weighting and host-name fallback as
     * requestBytesWithFallback. Returns path on success and null otherwise; downloadFile's fixed
     * marker string plays the timeout role.
     */
    fun downloadFileWithFallback(url: String?, path: String?, skip: Boolean, progress: ((Long, Long) -> Unit)?): String? {
        if (url.isNullOrEmpty() || path.isNullOrEmpty()) {
            return null
        }

        var text: String? = null

        try {
            val hostname = URL(url).host
            if (TextUtils.isEmpty(hostname)) return null

            var ipList: MutableList<IpInfo>? = null
            val configInfo: ChildConfigInfo? = HttpDnsManager.ipConfigCache[hostname]
            var maxRetryCount = 1
            if (configInfo != null) {
                val ipWeights = configInfo.ipWeight
                if (ipWeights != null && ipWeights.size > 0) {
                    ipList = ipWeights
                    maxRetryCount = configInfo.retry
                    if (maxRetryCount <= 0) {
                        maxRetryCount = 1
                    }
                }
            }
            if (ipList == null) {
                ipList = ArrayList()
            }

            // HTTP DNS
            var ipByHttpdns: String? = null
            val dnsService: HttpDnsService? = HttpDnsManager.httpDnsService
            if (dnsService != null) {
                ipByHttpdns = dnsService.getIpByHostAsync(hostname)
                WelderexLogApi.dLog("ali httpdns解析:$hostname --> $ipByHttpdns")
                if (!ipByHttpdns.isNullOrEmpty() && ipList.none { it.ip == ipByHttpdns }) {
                    val info = IpInfo().apply {
                        ip = ipByHttpdns
                        weight = 0
                    }
                    ipList.add(info)
                    maxRetryCount += 1
                }
            }

            var ipStr: String? = null
            if (ipList.size > 1) {
                ipList.sortBy { it.weight }
            }

            // Each IP attempt opens "$path.temp" afresh, and FileOutputStream truncates it, so a
            // partial file from a timed-out attempt is overwritten by the next one.
            for ((index, info) in ipList.withIndex()) {
                if (maxRetryCount <= 0 || info.weight >= 3) {
                    continue
                }
                WelderexLogApi.info(logTag, "request by ip: " + info.ip + " current try times: " + index)
                maxRetryCount--
                ipStr = info.ip
                text = downloadFile(url, ipStr, path, skip, progress)
                // path was checked non-empty at the start, so a success is never empty here.
                // Non-null means success, the marker means timeout, and null ends the loop.
                if (!TextUtils.isEmpty(text)) {
                    if (text == "http_request_result_socket_time_out") {
                        info.weight = info.weight + 1 // 如果网络访问超时则加一个权重，超过3后不再访问 直到最后调用域名访问
                        continue
                    } else {
                        info.weight = info.weight - 1
                        if (info.weight < 0) {
                            info.weight = 0
                        }
                    }
                }

                break
            }

            if (text == null) {
                if (TextUtils.isEmpty(ipByHttpdns)) {
                    // 常规请求
                    WelderexLogApi.info(logTag, "request by domain")
                    text = downloadFile(url, "", path, skip, progress)
                }
            } else if (text == "http_request_result_socket_time_out") {
                // 超时兜底请求
                WelderexLogApi.info(logTag, "request by domain")
                text = downloadFile(url, "", path, skip, progress)
            } else if (!ipStr.isNullOrEmpty() && !ipByHttpdns.isNullOrEmpty() && ipStr != ipByHttpdns) {
                // Unlike the byte and string variants, an empty ipStr also skips the speed test.
                HttpDnsManager.startSpeedTest(hostname, ipByHttpdns)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }

        // The marker becomes null here, so callers see only path or null.
        if (text == "http_request_result_socket_time_out") {
            text = null
        }

        WelderexLogApi.uLog("$url [${!TextUtils.isEmpty(text)}]")
        WelderexLogApi.error(logTag, "${url}\nresult：　${text}")

        return text
    }

    /**
     * GET-only byte fetch with no body, no Content-Type and no DicCodec step. It uses the same IP
     * ordering, weighting, host-name fallback and one-byte marker as requestBytesWithFallback.
     */
    fun fetchBytesWithFallback(url: String?): ByteArray? {
        if (url.isNullOrEmpty()) {
            return null
        }

        var result: ByteArray? = null

        try {
            val hostname = URL(url).host
            if (TextUtils.isEmpty(hostname)) return null

            var ipList: MutableList<IpInfo>? = null
            val configInfo: ChildConfigInfo? = HttpDnsManager.ipConfigCache[hostname]
            var maxRetryCount = 1
            if (configInfo != null) {
                val ipWeights = configInfo.ipWeight
                if (ipWeights != null && ipWeights.size > 0) {
                    ipList = ipWeights
                    maxRetryCount = configInfo.retry
                    if (maxRetryCount <= 0) {
                        maxRetryCount = 1
                    }
                }
            }
            if (ipList == null) {
                ipList = ArrayList()
            }

            // HTTP DNS
            var ipByHttpdns: String? = null
            val dnsService: HttpDnsService? = HttpDnsManager.httpDnsService
            if (dnsService != null) {
                ipByHttpdns = dnsService.getIpByHostAsync(hostname)
                WelderexLogApi.dLog("ali httpdns解析:$hostname --> $ipByHttpdns")
                if (!ipByHttpdns.isNullOrEmpty() && ipList.none { it.ip == ipByHttpdns }) {
                    val info = IpInfo().apply {
                        ip = ipByHttpdns
                        weight = 0
                    }
                    ipList.add(info)
                    maxRetryCount += 1
                }
            }

            var ipStr: String? = null
            if (ipList.size > 1) {
                ipList.sortBy { it.weight }
            }

            for ((index, info) in ipList.withIndex()) {
                if (maxRetryCount <= 0 || info.weight >= 3) {
                    continue
                }
                WelderexLogApi.info(logTag, "request by ip: " + info.ip + " current try times: " + index)
                maxRetryCount--
                ipStr = info.ip
                result = fetchBytesOnce(url, ipStr)
                // An empty 200 body arrives as an empty array, which counts as a success here and
                // lowers the weight, while the log below reports it as false.
                if (result != null) {
                    if (result.size == 1) {
                        info.weight = info.weight + 1 // 如果网络访问超时则加一个权重，超过3后不再访问 直到最后调用域名访问
                        continue
                    } else {
                        info.weight = info.weight - 1
                        if (info.weight < 0) {
                            info.weight = 0
                        }
                    }
                }

                break
            }

            if (result == null) {
                if (TextUtils.isEmpty(ipByHttpdns)) {
                    // 常规请求
                    WelderexLogApi.info(logTag, "request by domain")
                    result = fetchBytesOnce(url, "")
                }
            } else if (result.size == 1) {
                // 超时兜底请求
                WelderexLogApi.info(logTag, "request by domain")
                result = fetchBytesOnce(url, "")
            } else if (!ipStr.isNullOrEmpty() && !ipByHttpdns.isNullOrEmpty() && ipStr != ipByHttpdns) {
                HttpDnsManager.startSpeedTest(hostname, ipByHttpdns)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }

        if (result?.size == 1) {
            result = null
        }

        // The logged flag is false for both null and an empty array.
        WelderexLogApi.uLog("$url [${result != null && result.isNotEmpty()}]")
        WelderexLogApi.error(logTag, "${url}\nresult：　${result != null && result.isNotEmpty()}")

        return result
    }

    /**
     * One GET download: the body goes to "$path.temp", which is renamed onto path after the copy,
     * so path is not opened for writing. Returns path for HTTP 200, the fixed marker string for
     * socket timeouts and socket errors, and null for other statuses or exceptions.
     */
    private fun downloadFile(url: String?, ip: String?, path: String?, skip: Boolean, progress: ((Long, Long) -> Unit)?): String? {
        var inputStream: InputStream? = null
        var text: String? = null
        var fileStream: FileOutputStream? = null
        var httpConnection: HttpURLConnection? = null
        try {
            httpConnection = openConnection(url, ip, false)
            httpConnection?.connect()
            if (httpConnection != null && httpConnection.responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConnection.inputStream
                val dstFile = File(path)
                val tmpFile = File("$path.temp")
                fileStream = FileOutputStream(tmpFile)
                val buffer = ByteArray(1024)
                var maxLength = 0L
                // contentLengthLong exists from API 24 (VERSION_CODES.N); older releases use the
                // int value. Either is -1 when the server sends no length, and progress is then
                // never called.
                maxLength = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    httpConnection.contentLengthLong
                } else {
                    httpConnection.contentLength.toLong()
                }
                // In skip mode the counter starts at 2 and copying stops when it reaches the int
                // contentLength minus 2. A length of 1000 copies at most 996 bytes from the start
                // of the stream. Full 1024-byte reads run while they fit, then one shorter read
                // covers the rest. An unknown length of -1 stops the loop before any read.
                if (skip) {
                    val testLength = 2
                    var number = testLength
                    val realLength = httpConnection.contentLength - testLength
                    var current = 0L
                    while (number != realLength) {
                        val rc = if (number + 1024 <= realLength) {
                            inputStream.read(buffer)
                        } else {
                            if (realLength - number <= 0) {
                                break
                            }
                            inputStream.read(buffer, 0, realLength - number)
                        }
                        if (rc == -1) break
                        fileStream.write(buffer, 0, rc)
                        number += rc
                        current += rc
                        if (maxLength > 0 && progress != null) {
                            progress(current, maxLength)
                        }
                    }
                } else {
                    // Plain mode copies until end of stream. After each chunk, progress gets the
                    // running byte count and the content length, but only while that length is
                    // positive.
                    var number = inputStream.read(buffer)
                    WelderexLogApi.nLog("requestNetFileForHttps() file contentLength=$maxLength")
                    var current = 0L
                    while (number != -1) {
                        // writer file
                        fileStream.write(buffer, 0, number)
                        current += number
                        // read inpustStream
                        number = inputStream.read(buffer)
                        // callback for progress
                        if (maxLength > 0 && progress != null) {
                            progress(current, maxLength)
                        }
                    }
                }
                fileStream.flush()
                tmpFile.renameTo(dstFile)
                // The returned value is the path given, not the temporary name.
                text = path
            } else {
                WelderexLogApi.nLog("https请求失败，httpConnection.getResponseCode():" + httpConnection?.responseCode)
                text = null
            }
        } catch (e: SocketTimeoutException) {
            WelderexLogApi.exception(logTag, e)
            // The marker string makes downloadFileWithFallback raise this IP's weight and move on.
            text = "http_request_result_socket_time_out"
        } catch (e: SocketException) {
            WelderexLogApi.exception(logTag, e)
            text = "http_request_result_socket_time_out"
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
            text = null
        } finally {
            // Each close has its own try, so a failing input close still lets the file stream
            // close, and disconnect runs after both.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(logTag, e)
            }
            try {
                fileStream?.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(logTag, e)
            }
            httpConnection?.disconnect()
        }
        return text
    }

    /**
     * One GET that returns the raw body for HTTP 200, a one-byte array for socket timeouts and
     * socket errors, and null for other statuses or exceptions. No body is sent and nothing is
     * decoded.
     */
    private fun fetchBytesOnce(url: String?, ip: String?): ByteArray? {
        var inputStream: InputStream? = null
        var output: ByteArrayOutputStream? = null
        var httpConnection: HttpURLConnection? = null
        var result: ByteArray? = null
        try {
            httpConnection = openConnection(url, ip, false)
            httpConnection?.connect()
            if (httpConnection != null && httpConnection.responseCode == HttpURLConnection.HTTP_OK) {
                val buffer = ByteArray(1024)
                inputStream = httpConnection.inputStream
                output = ByteArrayOutputStream()
                var number = inputStream.read(buffer)
                while (number != -1) {
                    output.write(buffer, 0, number)
                    number = inputStream.read(buffer)
                }
                // An empty body gives an empty array, not null.
                result = output.toByteArray()
            } else {
                WelderexLogApi.nLog("https请求失败，httpConnection.getResponseCode():" + httpConnection?.responseCode)
            }
        } catch (e: SocketTimeoutException) {
            WelderexLogApi.exception(logTag, e)
            result = ByteArray(1)
        } catch (e: SocketException) {
            WelderexLogApi.exception(logTag, e)
            result = ByteArray(1)
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
            result = null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(logTag, e)
            }
            try {
                output?.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(logTag, e)
            }
            httpConnection?.disconnect()
        }
        return result
    }
}

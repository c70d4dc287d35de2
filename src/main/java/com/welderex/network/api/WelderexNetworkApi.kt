/*
 * Thin static facade that hands each network call straight to HttpRequestClient, NetworkUtils or
 * HttpDnsManager, adding no logic of its own. The JSONObject and ByteArray request overloads
 * always pass true as the fifth argument to the client, while the String overloads forward the
 * caller's isPost. The file downloads differ only in the skip flag they pass. The init method
 * reaches HttpDnsManager.configure only when a non-null context is given; with a null context it
 * does nothing.
 */
package com.welderex.network.api

import android.content.Context
import net.selrenix.cache.HttpDnsManager
import app.net.http.HttpRequestClient
import app.net.http.NetworkUtils
import org.json.JSONObject

class WelderexNetworkApi {

    companion object {
        fun setDebugMode(context: Context?, debugHost: String) {
            HttpDnsManager.setDebugMode(context, debugHost)
        }

        /**
         * cdata传递josn格式数据，https使用post
         *
         */
        fun requestNetData(context: Context?, url: String?, cdata: JSONObject?, isEncrypt: Boolean, ts: String?): String? {
            // Passes true for the post flag, matching the note above, and forwards ts unchanged.
            return HttpRequestClient.requestJsonString(context, url, cdata, isEncrypt, true, ts)
        }

        fun requestNetData(context: Context?, url: String?, cdata: String?, isEncrypt: Boolean, isPost: Boolean): String? {
            // Forwards null for the last argument, where the JSON overloads forward ts.
            return HttpRequestClient.requestCdataString(context, url, cdata, isEncrypt, isPost, null)
        }

        fun requestNetData(context: Context?, url: String?, isEncrypt: Boolean, isPost: Boolean): String? {
            // Sends an empty string rather than null as the body, so callers that have no data
            // need not build one.
            return HttpRequestClient.requestCdataString(context, url, "", isEncrypt, isPost, null)
        }

        fun requestNetBuffer(context: Context?, url: String?, cdata: JSONObject?, isEncrypt: Boolean, ts: String?): ByteArray? {
            return HttpRequestClient.requestJsonBytes(context, url, cdata, isEncrypt, true, ts)
        }

        fun requestNetData(context: Context?, url: String?, data: ByteArray?, isEncrypt: Boolean, ts: String?): String? {
            return HttpRequestClient.requestBytesAsString(context, url, data, isEncrypt, true, ts)
        }

        /**
         * A call that passes only url and filePath resolves to the two-argument overload below,
         * because Kotlin prefers the candidate that needs no default value; both end with a null
         * progress callback.
         */
        fun requestNetFile(url: String?, filePath: String?, progressCallback: ((Long, Long) -> Unit)? = null): String? {
            return HttpRequestClient.downloadFileWithFallback(url, filePath, skip = false, progress = progressCallback)
        }

        fun requestNetFile(url: String?, filePath: String?): String? {
            return HttpRequestClient.downloadFileWithFallback(url, filePath, skip = false, progress = null)
        }

        fun requestNetJpegFile(url: String?, filePath: String?, progressCallback: ((Long, Long) -> Unit)? = null): String? {
            // Differs from requestNetFile only in passing skip = true to the downloader.
            return HttpRequestClient.downloadFileWithFallback(url, filePath, skip = true, progress = progressCallback)
        }

        /**
         * With only a URL, this overload returns the body as bytes instead of writing it to a
         * path.
         */
        fun requestNetFile(url: String?): ByteArray? {
            return HttpRequestClient.fetchBytesWithFallback(url)
        }


        fun isNetworkAvailable(context: Context?): Boolean {
            return NetworkUtils.isNetworkAvailable(context)
        }

        fun isWifiAvailable(context: Context?): Boolean {
            return NetworkUtils.isWifiConnected(context)
        }

        fun resetBackupIps(context: Context?) {
            HttpDnsManager.resetBackupIps(context)
        }

        fun init(
            applicationContext: Context?,
            clientId: String?,
            atypeId: String?,
            apkId: String?,
            softId: String?,
            aliAppId: String?,
            aliAppKey: String?,
            delta: Long,
            timeoutInterval: Int = 15000
        ) {
            // The other arguments, nulls included, are forwarded unchanged; timeoutInterval is
            // 15000 unless the caller gives another value.
            applicationContext?.let {
                HttpDnsManager.configure(
                    it, clientId, atypeId, apkId, softId, aliAppId, aliAppKey, delta, timeoutInterval)
            }
        }

    }
}

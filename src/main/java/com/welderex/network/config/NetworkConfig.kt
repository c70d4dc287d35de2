/*
 * Supplies host names, builds base URLs from a type prefix, and reads the app version name with a
 * fixed fallback. The URL builders place type directly in front of the domain, so the caller must
 * include the trailing dot.
 */
package com.welderex.network.config

import android.content.Context
import com.welderex.log.api.WelderexLogApi

class NetworkConfig {

    companion object {

        /**
         * Returns the same mutable ucHosts list on every read, so any change made through it is
         * seen by all callers.
         */
        val hostList: ArrayList<String> get() = ucHosts

        //自定义
        private val ucHosts = arrayListOf("uc.appvendor.example"
            )

        //默认
        private val defaultHosts = arrayOf("audio.appvendor.example",
                "pkgdl.appvendor.example",
                "dl.appvendor.example",
                "img.appvendor.example",

                "dic.test.appvendor.example",
                "uimg.test.appvendor.example",
                "cdn.test.appvendor.example",
                "uc.test.appvendor.example",
                "pay.test.appvendor.example",
                "grant.test.appvendor.example",
                "cms.test.appvendor.example",
                "ccms.test.appvendor.example",
                "datacenter.test.appvendor.example"

        )

        fun buildDatacenterUrl(type: String?): String {
            return "https://datacenter.${type}appvendor.example/"

        }

        fun buildDomainUrl(type: String?): String {
            // Uses the same splicing rule as buildDatacenterUrl, for the uc host.
            return "https://uc.${type}appvendor.example/"
        }

        private val simpleName by lazy { NetworkConfig::class.java.simpleName }


        fun getVersionName(context: Context?): String {
            try {
                // A null context fails at !! and is caught like a missing package, so both cases
                // fall through to "1.0.0".
                val versionName = context!!.packageManager.getPackageInfo(context.packageName, 0).versionName.toString()
                return versionName
            } catch (e: Exception) {
                WelderexLogApi.exception(simpleName, e)
            }
            return "1.0.0"

        }


    }
}

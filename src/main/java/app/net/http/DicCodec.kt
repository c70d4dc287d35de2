/*
 * Converts byte payloads to and from the Dcalc format. The key string is "dic" followed directly
 * by the URL and the optional key; a null URL contributes the text "null". Inputs of 1024 bytes or
 * more are zlib-compressed before Dcalc.dcalc1 is called, and decode decompresses only when dcalc2
 * flags it. Both directions return null on null or empty input, or on any exception, which is
 * logged.
 */
package app.net.http

import com.welderex.lib.dcalc.Dcalc
import com.welderex.log.api.WelderexLogApi

object DicCodec {

    private val tagLazy = lazy { DicCodec::class.java.simpleName }

    private val tag by tagLazy

    private fun encodeRaw(input: ByteArray?, url: String?, magicNumArg: Int, padTypeArg: Int, argLength: Int, argOffset: Int, key: String?): ByteArray? {
        if (input == null || input.isEmpty()) {
            return null
        }

        var encodeData: ByteArray? = null

        try {
            var hasZipped = false
            var rawData = input

            // inputs of 1024 bytes or more are compressed with zlib first
            if (rawData!!.size >= 1024) {
                rawData = ZlibCompressor.compress(rawData)
                hasZipped = true
            }


            val keyAsset = StringBuilder()
            keyAsset.append("dic")
            keyAsset.append("").append(url)
            keyAsset.append("").append(key ?: "")

            // The fourth argument is 1 exactly when the data was compressed above; 1000 bytes pass
            // through as is, 2000 are compressed first.
            encodeData = Dcalc.dcalc1(rawData, rawData!!.size, keyAsset.toString(),
                    (if (hasZipped) 1 else 0), magicNumArg, padTypeArg, argLength, argOffset)

        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }


        return encodeData
    }

    fun decode(input: ByteArray?, url: String?, key: String?): ByteArray? {
        if (input == null || input.isEmpty()) {
            return null
        }
        var data: ByteArray? = null
        try {

            // One-element out-parameter that dcalc2 may fill; a value above zero sends the result
            // through ZlibCompressor.decompress.
            val zip = intArrayOf(0)
            val keyAsset = StringBuilder()
            keyAsset.append("dic")
            keyAsset.append("").append(url)
            keyAsset.append("").append(key ?: "")

            data = Dcalc.dcalc2(input, input.size, keyAsset.toString(), zip, 0)

            if (data != null && zip[0] > 0) {
                data = ZlibCompressor.decompress(data)
            }

        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }


        return data
    }

    fun encode(data: ByteArray, url: String?, key: String?): ByteArray? {
        return encodeRaw(data, url, 1, 2, 0, 0, key)
    }
}

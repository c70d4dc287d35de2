/*
 * Compresses and restores whole byte arrays in memory with java.util.zip Deflater and Inflater,
 * draining output through an 8 KB buffer. DicCodec uses it for large payloads. compress lets
 * exceptions escape, while decompress logs any failure and returns an empty array.
 */
package app.net.http

import com.welderex.log.api.WelderexLogApi
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

object ZlibCompressor {

    private val tagLazy = lazy { ZlibCompressor::class.java.simpleName }

    private val tag by tagLazy

    // Compress
    fun compress(input: ByteArray?): ByteArray {
        val compressor = Deflater()
        // finish marks the whole array as the only input, so the loop drains deflate until every
        // compressed byte has been produced.
        compressor.setInput(input)
        compressor.finish()

        val bos = ByteArrayOutputStream()
        val buf = ByteArray(8192)

        while (!compressor.finished()) {
            val count = compressor.deflate(buf)
            bos.write(buf, 0, count)
        }
        // Releases the native zlib state held by the Deflater.
        compressor.end()

        return bos.toByteArray()
    }

    // Decompress
    fun decompress(data: ByteArray): ByteArray {
        var output = byteArrayOf()

        val decompressor = Inflater()
        decompressor.reset()
        decompressor.setInput(data)

        // Initial capacity is the compressed size; the stream grows as inflated output exceeds it.
        val o = ByteArrayOutputStream(data.size)
        try {
            val buf = ByteArray(8192)
            // Truncated or damaged input ends the loop with a format error, which is
            // caught and an empty array returned.
            while (!decompressor.finished()) {
                val i = decompressor.inflate(buf)
                // Without this check the loop would spin forever, because no further input ever
                // arrives once the array is used up.
                if (i == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw DataFormatException("Incomplete compressed data")
                }
                o.write(buf, 0, i)
            }
            output = o.toByteArray()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        } finally {
            try {
                o.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(tag, e)
            }

        }

        // The Inflater is ended on both the success and the failure path, after the output stream
        // is closed.
        decompressor.end()
        return output
    }
}

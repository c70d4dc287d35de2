/*
 * Reports connectivity through ConnectivityManager and writes byte arrays to files. Both checks
 * answer true when no context is given, and false when the manager or the network info is missing.
 * writeBytesToFile replaces any existing file and returns the path only when the write completes.
 */
package app.net.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.welderex.log.api.WelderexLogApi
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object NetworkUtils {

    private val tag = NetworkUtils::class.java.simpleName

    /**
     * Whether the active network is connected and available; true when no context is given.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        var available  = true
        if (context != null) {
            // The as? cast gives null instead of throwing when the service is not a
            // ConnectivityManager; a null manager leaves networkInfo null, so the result is false.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = manager?.activeNetworkInfo

            available  = (networkInfo != null && networkInfo.isConnected && networkInfo.isAvailable)
        }

        return available
    }

    // true when no context is given
    fun isWifiConnected(context: Context?): Boolean {
        var wifiConnected = true
        if (context != null) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Looks the Wi-Fi network up by type, so the answer concerns Wi-Fi even when another
            // network is the active one.
            val wifiNetworkInfo = manager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

            wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.state == NetworkInfo.State.CONNECTED
        }

        return wifiConnected
    }

    fun writeBytesToFile(filePath: String?, content: ByteArray?): String? {
        // A null or empty path or content returns null without touching the file system.
        if (filePath.isNullOrEmpty() || content == null || content.isEmpty()) {
            return null
        }
        var fileStream: FileOutputStream? = null
        try {
            val file = File(filePath)
            // An existing file is removed and recreated, so the new content never follows old
            // bytes.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            fileStream = FileOutputStream(file)
            fileStream!!.write(content)
            fileStream.flush()
        } catch (ex: Exception) {
            WelderexLogApi.exception(tag, ex)
            // Any failure while creating or writing returns null, and the finally block still
            // closes the stream if it was opened.
            return null
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close()
                } catch (e: IOException) {
                    WelderexLogApi.exception(tag, e)
                }

            }
        }
        return filePath
    }
}

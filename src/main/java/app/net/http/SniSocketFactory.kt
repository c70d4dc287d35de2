package app.net.http

import android.net.SSLCertificateSocketFactory
import android.os.Build
import com.welderex.log.api.WelderexLogApi
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

//for Android and Java ssl sni problem
class SniSocketFactory(private val connection: HttpsURLConnection) : SSLSocketFactory() {
    private val tag = SniSocketFactory::class.java.simpleName

    private val hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket? {
        // The connection's "Host" header, when set, is the hostname used for SNI and verification
        var host = host
        // A "Host" request property wins over the host given, so SNI and the hostname check use
        // that name even when the URL holds an IP address.
        val sniHost = connection.getRequestProperty("Host")
        if (sniHost != null) {
            host = sniHost
        }

        // Only the peer address is kept; a new socket is opened to it, not layered on the existing
        // one.
        val plainSocketAddr = s?.let { it.inetAddress } ?: null
        // Close the plain socket when asked to; a new SSL socket is built below
        if (autoClose && s != null) {
            // The plain socket is closed before the SSL socket connects, so the caller's
            // connection is replaced.
            s.close()
        }

        // Create an SSL-ified socket
        val sslSocketFactory = SSLCertificateSocketFactory.getDefault(0) as? SSLCertificateSocketFactory
        // getDefault(0) means no handshake timeout. If this fails, sslSocket is null and the calls
        // below on it do nothing.
        val sslSocket = sslSocketFactory?.createSocket(plainSocketAddr, port) as? SSLSocket

        // Enable all supported protocols on the socket
        sslSocket?.enabledProtocols = sslSocket?.supportedProtocols

        // SDK_INT is 17 on Android 4.2.
        if (Build.VERSION.SDK_INT >= 17) {
            // API 17 (Android 4.2) and above have an SNI API
            WelderexLogApi.info(tag, "Setting SNI hostname")
            sslSocketFactory?.setHostname(sslSocket, host)
        } else {
            // Below API 17 there is no documented SNI API, so reflection is tried
            WelderexLogApi.info(tag, "No documented SNI support on Android <4.2, trying with reflection")
            try {
                // Reflection failure is only logged; the handshake then goes on without SNI.
                val setHostnameMethod = sslSocket?.javaClass?.getMethod("setHostname", String::class.java)
                setHostnameMethod?.invoke(sslSocket, host)
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }

        }

        // Verify that the session matches the hostname
        val session = sslSocket?.session
        // The check uses the SNI host, so a wrong "Host" value fails here with
        // SSLPeerUnverifiedException.
        if (!hostnameVerifier.verify(host, session)) {
            throw SSLPeerUnverifiedException("Cannot verify hostname: $host")
        }
        WelderexLogApi.info(tag, "Established " + session?.protocol + " connection with " + session?.peerHost + " using " + session?.cipherSuite)
        return sslSocket
    }

    // The following overloads are not supported and return no socket
    override fun createSocket(): Socket? {
        return null
    }

    override fun createSocket(address: InetAddress, port: Int): Socket? {
        return null
    }

    override fun createSocket(host: String, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return null
    }

    override fun createSocket(host: String, port: Int): Socket? {
        return null
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        return null
    }

    /**
     * Both cipher suite lists are empty; the suites used are the socket's own.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return arrayOf()
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return arrayOf()
    }
}

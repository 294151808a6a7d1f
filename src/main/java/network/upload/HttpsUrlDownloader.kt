/*
 * Downloads a URL by GET with the given headers, reads the whole body into memory and reports
 * progress and the result to an optional listener. download chains openConnection, which connects
 * eagerly, with readResponse, which drains the input stream. A 304 reply gives NotModified.
 * Failures are caught and mapped to NoConnection or UnknownError, and the thread's traffic tag is
 * removed in finally.
 */
package network.upload

import app.device.SdkLog
import app.netstats.RequestResult
import app.netstats.ResultListeners
import app.netstats.ThreadStatsTagger
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

class HttpsUrlDownloader(private val trafficStatTagger: ThreadStatsTagger) : ResultListeners {

    override var listener: ResultListeners.ResultListener? = null

    override fun download(url: String, headers: Map<String, String>) {

        try {
            trafficStatTagger.tagThread(Thread.currentThread())
            val connection = openConnection(url, headers)

            // A 304 reports NotModified and never reads a body.
            if (connection.responseCode == HttpsURLConnection.HTTP_NOT_MODIFIED) {
                listener?.onResult(RequestResult.NotModified)
            } else {
                // For a status of 400 or above, getInputStream throws IOException, so such replies
                // end as UnknownError and not as Success.
                val output = readResponse(connection)
                listener?.onResult(RequestResult.Success(output.toByteArray()))
            }
        } catch (e: Exception) {
            SdkLog.error(TAG, e)

            // Unknown host, no route and timeout are reported as NoConnection; every other exception
            // becomes UnknownError.
            if (e is UnknownHostException || e is NoRouteToHostException || e is SocketTimeoutException) {
                listener?.onResult(RequestResult.NoConnection)
            } else {
                listener?.onResult(RequestResult.UnknownError(e))
            }

        } finally {
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    fun openConnection(url: String, headers: Map<String, String>): HttpURLConnection {
        val urlConnection = URL(url).openConnection()
        // https URLs get an HttpsURLConnection, all others a plain HttpURLConnection
        val connection = if (url.startsWith("https", ignoreCase = true)) {
            urlConnection as HttpsURLConnection
        } else {
            urlConnection as HttpURLConnection
        }
        connection.requestMethod = "GET"
        // Timeouts of 10 s each; running past one is reported as NoConnection by download.
        connection.connectTimeout = 10000
        connection.readTimeout = 10000

        for ((key, value) in headers) {
            connection.setRequestProperty(key, value)
        }

        // Connecting here means that reading responseCode afterwards only waits for the reply.
        connection.connect()
        return connection
    }

    fun readResponse(connection: URLConnection): ByteArrayOutputStream {

        val output = ByteArrayOutputStream()

        connection.getInputStream().use { inputStream ->

            val targetLength = connection.contentLength
            val buffer = ByteArray(1024)

            // read returns -1 at end of stream, and the loop reports once more before stopping. A
            // 1500-byte body read as 1024 and 476 bytes reports 1024, 1500 and then 1500 again.
            do {
                val bytesRead = inputStream.read(buffer)
                if (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead)
                }

                listener?.onStatsUpdate(output.size(), targetLength)

            } while (bytesRead != -1)
        }

        return output
    }

    companion object {
        private const val TAG = "HttpsUrlDownloader"
    }
}

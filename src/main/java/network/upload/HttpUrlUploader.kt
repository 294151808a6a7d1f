/*
 * Sends a byte payload by HTTPS POST, writing it through a GZIPOutputStream, and reports progress
 * and the outcome to an optional listener. The thread is tagged before the request and untagged in
 * finally, so the traffic stays attributed even when the upload fails. Every exception is caught
 * and turned into a RequestResult, so upload does not throw to its caller.
 */
package network.upload

import app.device.SdkLog
import app.netstats.RequestResult
import app.netstats.StatsCallbacks
import app.netstats.ThreadStatsTagger
import java.io.IOException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPOutputStream
import javax.net.ssl.HttpsURLConnection

class HttpUrlUploader(private val trafficStatTagger: ThreadStatsTagger) : StatsCallbacks {

    override var listener: StatsCallbacks.StatsCallback? = null

    override fun upload(url: String, payloadGzip: ByteArray, headers: Map<String, String>) {

        try {
            SdkLog.debug(TAG, "Begin")

            trafficStatTagger.tagThread(Thread.currentThread())

            // An http URL fails this cast with a ClassCastException and so ends as UnknownError.
            val connection = URL(url)
                .openConnection() as HttpsURLConnection
            connection.setRequestProperty("Content-Type", CONTENT_TYPE)
            connection.requestMethod = "POST"
            // Both timeouts are 10 s. Running past either one throws SocketTimeoutException, which
            // is reported as NoConnection.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false

            // Caller headers are set after Content-Type, so a caller header of the same name
            // replaces it.
            headers.forEach { connection.setRequestProperty(it.key, it.value) }

            SdkLog.debug(TAG, "Connecting")

            // if the payload sent to the server is small, just do one write, if not, chunk the data and send it in parts
            GZIPOutputStream(connection.outputStream).use {
                SdkLog.debug(TAG, "Start upload")
                // A payload of exactly 2048 bytes takes the chunked path and is sent as a single
                // chunk.
                if (payloadGzip.size < STEP_SIZE) {
                    it.write(payloadGzip)
                    it.flush()
                    // Progress is reported as bytes sent so far and the total size.
                    listener?.onStatsUpdate(payloadGzip.size, payloadGzip.size)
                } else {

                    val stepSize = STEP_SIZE

                    // Example: with 5000 bytes, offsets are 0, 2048 and 4096, lengths are 2048,
                    // 2048 and 904, and progress reads 2048, 4096 and 5000 of 5000.
                    for (offset in payloadGzip.indices step stepSize) {

                        val length = if (offset + stepSize <= payloadGzip.size) stepSize else payloadGzip.size - offset;
                        SdkLog.debug(TAG, "Offset: $offset Step Size: $stepSize length: $length");
                        it.write(payloadGzip, offset, length)
                        it.flush()

                        listener?.onStatsUpdate(offset + length, payloadGzip.size)

                    }
                }
                // When this block exits, use closes the gzip stream, which writes its trailer and
                // closes the request body. That must happen before responseCode is read below.
                SdkLog.debug(TAG, "Upload done to $url")
            }
            // Reading responseCode completes the request and waits for the reply; only a 2xx code
            // is a success, any other (a refused signature, a server error) is an UnknownError.
            val responseCode = connection.responseCode
            SdkLog.debug(TAG, "connection.responseCode: $responseCode")
            connection.disconnect()
            listener?.onResult(if (responseCode in 200..299) RequestResult.Success() else RequestResult.UnknownError(IOException("HTTP $responseCode")))

        } catch (e: Exception) {

            SdkLog.warning(TAG, "Fail on uploading to $url")
            SdkLog.error(TAG, e)

            // Unknown host, no route and timeout are reported as NoConnection; every other exception
            // becomes UnknownError.
            if (e is UnknownHostException || e is NoRouteToHostException || e is SocketTimeoutException) {
                listener?.onResult(RequestResult.NoConnection)
            } else {
                listener?.onResult(RequestResult.UnknownError(e))
            }

        } finally {
            // Runs on success and on failure alike, so the thread never stays tagged.
            trafficStatTagger.untagThread(Thread.currentThread())
        }
    }

    companion object {
        private const val TAG = "HttpUrlUploader"
        private const val CONTENT_TYPE = "application/json; charset=utf-8"
        /**
         * Chunk size in bytes, and also the limit below which the payload is written in one call.
         */
        private const val STEP_SIZE = 2048
    }
}

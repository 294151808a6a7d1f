/*
 * Signs bytes with HMAC-SHA256 under a hex-encoded key and returns the digest as a hex string. A
 * missing algorithm or a rejected key is logged, reported to the crash listener and yields an
 * empty string.
 */
package app.netstats

import app.device.ByteToHex
import app.device.HexDecoder
import app.device.SdkLog
import app.logging.listener.SdkListener
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class HmacSigner(
    private val crashReporter: SdkListener
) {
    fun sign(signingKey: String, content: ByteArray): String {
        try {
            val byteKey = HexDecoder.decode(signingKey)
            val secretKey = SecretKeySpec(byteKey, "HmacSHA256")
            val sha256HMAC = Mac.getInstance("HmacSHA256")
            sha256HMAC.init(secretKey)
            // The 32-byte digest is viewed as unsigned so ByteToHex gets values 0 to 255, and the
            // pieces are joined with no separator.
            return sha256HMAC.doFinal(content).asUByteArray().joinToString(separator = "", transform = ByteToHex)
        } catch (e: NoSuchAlgorithmException) {
            SdkLog.error(TAG, e, "getDummyHmac() NoSuchAlgorithmException")
            val errorMessage = "getDummyHmac() NoSuchAlgorithmException : $e"
            crashReporter.report(errorMessage)
        } catch (e: InvalidKeyException) {
            SdkLog.error(TAG, e, "getDummyHmac() InvalidKeyException")
            val errorMessage = "getDummyHmac() InvalidKeyException : $e"
            crashReporter.report(errorMessage)
        }
        // Reached only after one of the two catches.
        return ""
    }

    companion object {
        private const val TAG = "HmacHeader"
    }
}

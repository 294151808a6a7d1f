/*
 * Gives the secrets loader a Codec, a KeySource and a decrypt call. Each of them throws
 * SecurityException with one fixed message.
 */
package sdk.core.crypto

/**
 * The SDK's given secrets are not opened here: every decoding step throws, so SecretsDecryptor
 * only finds secrets that SecretsCryptor already keeps opened.
 */
class Cryptor {

    class Codec {
        fun decode(value: String): ByteArray = throw SecurityException(NOT_OPENED)
    }

    class KeySource(val codec: Codec)

    /**
     * keySource and keys each hold their own Codec instance. Both throw on decode.
     */
    val keySource = KeySource(Codec())
    val keys = Codec()

    fun decrypt(key: ByteArray, data: ByteArray): ByteArray = throw SecurityException(NOT_OPENED)

    private companion object {
        const val NOT_OPENED = "The SDK's secrets are not opened here"
    }
}

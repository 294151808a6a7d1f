/*
 * Turns the encrypted secrets string into an ApiSecret and stores it in the settings holder. A
 * string that secretsCryptor recognises as stored is loaded directly. Otherwise an embedded key is
 * unmasked and used to decrypt the string, and the resulting JSON of "client" and "endpoints"
 * fields is mapped into an ApiSecret, which is then saved through secretsCryptor. The input string
 * is persisted under "sdk_secret" only when a secret was obtained.
 */
package sdk.core

import org.json.JSONObject
import sdk.core.crypto.Cryptor
import sdk.core.crypto.SecretsCryptor
import sdk.core.model.ApiSecret
import app.task.store.SettingsHolder
import app.device.SdkLog

class SecretsDecryptor(private val cryptor: Cryptor,
                       private val secretsCryptor : SecretsCryptor,
                       private val secureInfoRepository: SettingsHolder) {

    fun decryptAndStoreSecrets(encryptedApiSecrets: String) {
        SdkLog.debug("Secrets", "encryptedSecrets: <redacted>")

        var apiSecret: ApiSecret?

        apiSecret = if (secretsCryptor.isStored(encryptedApiSecrets)) {
            secretsCryptor.load(encryptedApiSecrets)
        } else try {
            // the stored key interleaves its bytes with the bytes of a XOR mask
            val maskedKey = cryptor.keySource.codec.decode(
                "j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og=="
            )
            // De-interleaving example: for input bytes [a, b, c, d], half is 2, keyBytes becomes
            // [a, c] and mask becomes [b, d]; an odd trailing byte is dropped.
            val half = maskedKey.size / 2
            val keyBytes = ByteArray(half)
            val mask = ByteArray(half)
            for (index in 0 until half) {
                keyBytes[index] = maskedKey[index * 2]
                mask[index] = maskedKey[index * 2 + 1]
            }
            val unmaskedKey = if (keyBytes.isNotEmpty() && mask.isNotEmpty()) {
                if (mask.size > keyBytes.size) {
                    ByteArray(0)
                } else {
                    val result = ByteArray(keyBytes.size)
                    keyBytes.indices.forEachIndexed { index, _ ->
                        result[index] = (keyBytes[index].toInt() xor mask[index % mask.size].toInt()).toByte()
                    }
                    result
                }
            } else {
                ByteArray(0)
            }
            // The unmasked bytes are read as UTF-8 text and decoded into the key; the input is
            // decoded with the same cryptor.keys before decryption.
            val cryptKey = cryptor.keys.decode(String(unmaskedKey, Charsets.UTF_8))
            val decryptedData = cryptor.decrypt(cryptKey, cryptor.keys.decode(encryptedApiSecrets))
            val apiSecretsJson = decryptedData.toString(Charsets.UTF_8)
            SdkLog.debug("Secrets", "apiSecretsJson: <redacted>")

            val jSonObject = JSONObject(apiSecretsJson)
            val clientData = jSonObject.getJSONObject("client")
            val endpointData = jSonObject.getJSONObject("endpoints")

            // getString throws JSONException on a missing field, which the SecurityException catch
            // does not handle, so the exception propagates to the caller.
            val secret = clientData.getString("hmac")
            val id = clientData.getString("id")
            val caCertificate = clientData.getString("secret")
            val clientKeyPassphrase = clientData.getString("code")
            val defaultUrl = clientData.getString("sentryUrl")
            val configEp = endpointData.getString("api")
            val uploadEp = endpointData.getString("data")

            ApiSecret(
                secret,
                id,
                caCertificate,
                clientKeyPassphrase,
                defaultUrl,
                configEp,
                uploadEp
            )
        } catch (e: SecurityException) {
            // Secrets that are not opened here leave the SDK without secrets.
            SdkLog.error("Secrets", e, "Secrets not opened")
            null
        }

        // In the stored case the input itself is the raw form; otherwise the freshly decrypted
        // secret is saved and that result is used, which is null when decryption failed.
        val rawSecrets = if (secretsCryptor.isStored(encryptedApiSecrets)) encryptedApiSecrets else apiSecret?.let {
            secretsCryptor.save(it)
        }
        SdkLog.debug("Secrets", "rawSecrets: <redacted>")
        SdkLog.debug("Secrets", "apiSecret: <redacted>")

        if (rawSecrets != null && apiSecret != null) {
            val original =
                secureInfoRepository.keyValueRepository
                    .getString(
                        "sdk_secret",
                        null
                    )
            // Comparing first avoids a write when the same string is already stored.
            if (original != encryptedApiSecrets)
                secureInfoRepository.keyValueRepository.putString(
                    "sdk_secret",
                    encryptedApiSecrets
                )
            secureInfoRepository.store = apiSecret
        }
    }
}

/*
 * Stores an ApiSecret as JSON in the key-value repository under a string key and reads it back.
 * isStored and load both treat a missing value as absent.
 */
package sdk.core.crypto

import app.storage.api.KeyValueRepository
import sdk.core.model.ApiSecret

/**
 * Keeps secrets that are already opened in the SDK's key-value store, keyed by the secrets string
 * the SDK is given.
 */
class SecretsCryptor(private val keyValueRepository: KeyValueRepository) {

    fun isStored(secrets: String): Boolean = keyValueRepository.getString(secrets, null) != null

    /**
     * A null from the repository gives null here. A stored string that is not valid ApiSecret JSON
     * throws from fromJson.
     */
    fun load(secrets: String): ApiSecret? =
        keyValueRepository.getString(secrets, null)?.let { ApiSecret.fromJson(it) }

    /** Returns the string the secret is kept under, which load then opens. */
    fun save(apiSecret: ApiSecret, secrets: String = apiSecret.toJson()): String? {
        keyValueRepository.putString(secrets, apiSecret.toJson())
        return secrets
    }
}

package sdk.core.model

/**
 * The opened secrets: key is the client's hex HMAC key, apiKey the crash reporter's DSN,
 * configUrl the config API and baseUrl the result upload endpoint.
 */
data class ApiSecret(
    val key: String,
    val clientId: String,
    val secret: String,
    val code: String,
    val apiKey: String,
    val configUrl: String,
    val baseUrl: String
)

package app.model

/**
 * The opened secrets: key is the client's hex HMAC key, apiKey the crash reporter's DSN, baseUrl
 * the config API and dataUrl the result upload endpoint.
 */
data class ApiSecret(
    val key: String,
    val id: String,
    val secret: String,
    val code: String,
    val apiKey: String,
    val baseUrl: String,
    val dataUrl: String
)

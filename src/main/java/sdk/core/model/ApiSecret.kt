/*
 * Holds seven secret strings and converts them to and from a two-object JSON layout. toJson writes
 * the same keys that fromJson reads, so fromJson(toJson()) equals the original through data-class
 * equality.
 */
package sdk.core.model

import org.json.JSONObject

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
) {
    /** The secrets' own layout: client {hmac, id, secret, code, sentryUrl}, endpoints {api, data}. */
    fun toJson(): String = JSONObject()
        .put("client", JSONObject().put("hmac", key).put("id", clientId).put("secret", secret)
            .put("code", code).put("sentryUrl", apiKey))
        .put("endpoints", JSONObject().put("api", configUrl).put("data", baseUrl))
        .toString()

    companion object {
        // getJSONObject and getString throw JSONException when a key is missing. A partial
        // document therefore fails here instead of yielding empty fields.
        fun fromJson(json: String): ApiSecret {
            val root = JSONObject(json)
            val client = root.getJSONObject("client")
            val endpoints = root.getJSONObject("endpoints")
            // The argument order must match the constructor: key from hmac, apiKey from sentryUrl,
            // configUrl from api and baseUrl from data.
            return ApiSecret(
                client.getString("hmac"), client.getString("id"), client.getString("secret"),
                client.getString("code"), client.getString("sentryUrl"),
                endpoints.getString("api"), endpoints.getString("data")
            )
        }
    }
}

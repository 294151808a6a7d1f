/*
 * One location fix as passed to LocationDataSource listeners; only provider may be null.
 */
package app.model

data class DeviceLocation(
    val latitude: Double,
    val longitude: Double,
    val provider: String?,
    val elapsedRealTimeMillis: Long,
    val receiveTime: Long,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    val accuracy: Float,
    val satelliteCount: Int,
    val isFromMockProvider: Boolean
)

/*
 * Location settings flags; high accuracy reads the gps flag alone.
 */
package app.metrics.model

data class LocationState(val enabled: Boolean, val gps: Boolean, val network: Boolean) {
    val isHighAccuracyEnabled: Boolean
        get() = gps
}

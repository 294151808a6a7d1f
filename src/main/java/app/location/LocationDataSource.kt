/*
 * Delivers location fixes to one replaceable, nullable listener and reports the current location
 * settings as a nullable LocationState.
 */
package app.location

import app.metrics.model.LocationState
import app.model.DeviceLocation

/**
 * Source of device location fixes, which it hands to its listener.
 */
interface LocationDataSource {
    var listener: Listener?

    fun getLocationState(): LocationState?

    interface Listener {
        fun onLocation(deviceLocation: DeviceLocation)
    }
}

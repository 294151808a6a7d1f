package app.task.store

import app.model.DeviceLocation

/**
 * The location repository: its last fix, a request for a new one, and the listeners of both.
 */
interface Listeners {
    val lastLocation: DeviceLocation?

    fun requestNewLocation()

    fun addLocationListener(locationListener: ValueListener)

    fun removeLocationListener(locationListener: ValueListener)

    fun hasLocationListener(locationListener: ValueListener): Boolean

    fun addRefreshListener(listener: ActionListener)

    fun removeRefreshListener(listener: ActionListener)

    fun hasRefreshListener(refreshListener: ActionListener): Boolean

    interface Listener
    interface ActionListener : Listener {
        fun onDone()
    }

    interface ValueListener : Listener {
        fun onEvent(location: DeviceLocation)
    }
}

package app.task.store

import app.model.DeviceLocation

/**
 * Listener itself is empty; only its two subinterfaces declare callbacks.
 */
interface Listeners {
    interface Listener
    interface ActionListener : Listener {
        fun onDone()
    }

    interface ValueListener : Listener {
        fun onEvent(location: DeviceLocation)
    }
}

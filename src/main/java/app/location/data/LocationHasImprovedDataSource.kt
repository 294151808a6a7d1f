package app.location.data

import app.model.DeviceLocation
import location.validation.LocationValidator
import app.device.SdkLog
import app.task.store.Listeners
import app.trigger.TriggerSlot

class LocationHasImprovedDataSource(locationRepository: Listeners, private val locationValidator: LocationValidator) :
    LocationDataSource(locationRepository), Listeners.ValueListener {

    private var listener: TriggerSlot.TriggerListener? = null

    /** The newest location, when it improved on the one before it. */
    private var improvedLocation: DeviceLocation? = null

    /** The newest location improved on the one before it and is still recent. */
    fun hasImproved() = improvedLocation?.let { locationValidator.isRecent(it) } ?: false

    /**
     * Registration follows the listener: setting one subscribes to location events, clearing it
     * unsubscribes.
     */
    override fun setListener(listener: TriggerSlot.TriggerListener?) {
        this.listener = listener

        if (listener == null) {
            // checking to see if we have listener before removing
            if (locationRepository.hasLocationListener(this)) {
                locationRepository.removeLocationListener(this)
            }
        } else {
            // checking to avoid duplicate registration
            if (!locationRepository.hasLocationListener(this)) {
                locationRepository.addLocationListener(this)
            }
        }
    }

    override fun getListener(): TriggerSlot.TriggerListener? {
        return listener
    }

    /**
     * With no previous location any event updates the data source; otherwise the new location must
     * both move far enough and be recent.
     */
    override fun onEvent(deviceLocation: DeviceLocation) {
        improvedLocation = null
        if (locationRepository.lastLocation != null) {
            // Check to see if location has drifted
            var hasChangedEnough = locationValidator.hasChangedEnough(
                deviceLocation,
                locationRepository.lastLocation
            )
            // Check to see if location is recent
            var isRecent = locationValidator.isRecent(deviceLocation)

            SdkLog.debug("LocationHasImprovedDataSource", "Changed enough: $hasChangedEnough")
            SdkLog.debug("LocationHasImprovedDataSource", "Is recent: $isRecent")
            if (hasChangedEnough && isRecent) {
                SdkLog.debug("LocationHasImprovedDataSource", "=>>> Location has improved enough to update. Update data source!")

                improvedLocation = deviceLocation
                updateDataSource()
            } else {
                SdkLog.debug("LocationHasImprovedDataSource", "Location has not improved. Ignoring.")
            }
        } else {
            SdkLog.debug("LocationHasImprovedDataSource", "=>>> No previous location to compare to. Update data source!")

            improvedLocation = deviceLocation
            updateDataSource()
        }
    }
}

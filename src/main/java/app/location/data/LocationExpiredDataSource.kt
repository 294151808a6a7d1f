/*
 * Marks its data source as updated when the location repository reports a refresh, and says
 * whether the last known location has stopped being valid. Setting a trigger listener subscribes
 * this object to refreshes, and clearing it unsubscribes. Both register and unregister hold the
 * repository's lock, so each check and the change that follows happen together.
 */
package app.location.data

import app.device.SdkLog
import app.task.store.Listeners
import app.trigger.TriggerSlot

class LocationExpiredDataSource(locationRepository: Listeners) :
    LocationDataSource(locationRepository), Listeners.ActionListener {

    private var listener: TriggerSlot.TriggerListener? = null

    override fun onDone() {
        SdkLog.debug("LocationExpiredDataSource", "Location has expired")
        updateDataSource()
    }

    /** The last location is there and no longer valid: the rule by which its expiry check fires. */
    fun hasExpired(): Boolean {
        // The cast requires the repository to be a LocationRepository, and the validity test is
        // delegated to that repository's validator.
        val repository = locationRepository as LocationRepository
        val location = repository.lastLocation
        return location != null && !repository.locationValidator.isValid(location)
    }

    override fun getListener(): TriggerSlot.TriggerListener? {
        return listener
    }

    /**
     * The stored listener is replaced before the subscription changes, so getListener already
     * returns the new value while registration runs.
     */
    override fun setListener(listener: TriggerSlot.TriggerListener?) {
        this.listener = listener

        if (listener == null) {
            unregister()
        } else {
            register()
        }
    }

    /**
     * Check and add share the repository's lock, so registration happens once.
     */
    fun register() {
        synchronized(locationRepository) {
            if (!locationRepository.hasRefreshListener(this)) {
                locationRepository.addRefreshListener(this)
            }
        }
    }

    fun unregister() {
        synchronized(locationRepository) {
            if (locationRepository.hasRefreshListener(this)) {
                locationRepository.removeRefreshListener(this)
            }
        }
    }
}

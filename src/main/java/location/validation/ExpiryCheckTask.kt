package location.validation

import app.model.DeviceLocation

/**
 * Notifies the validator when the given location is missing or no longer fresh.
 */
internal class ExpiryCheckTask(
    private val validator: LocationValidator,
    private val location: DeviceLocation?
) : Runnable {

    override fun run(){
        // A missing location counts as expired, the same as a stale one.
        if (location == null || !validator.isValid(location)) {
            validator.notifyExpired()
        }
    }
}

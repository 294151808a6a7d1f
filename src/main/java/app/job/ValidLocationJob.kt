/*
 * Makes sure a validated device location is available. execute accepts the repository's last
 * location if the validator approves it. Otherwise it registers as a location listener, requests a
 * new location and waits on a lock for up to ten seconds. onEvent stores a validated location and
 * notifies the lock so that execute wakes early.
 */
package app.job

import app.device.SdkLog
import app.job.base.BaseJob
import location.validation.LocationValidator
import app.model.DeviceLocation
import app.task.store.DeviceBootTimeTracker
import app.task.store.Listeners

class ValidLocationJob(
    dateTimeRepository: DeviceBootTimeTracker,
    private val locationRepository: Listeners,
    private val locationValidator: LocationValidator
) : BaseJob(dateTimeRepository), Listeners.ValueListener {

    private var deviceLocation: DeviceLocation? = null

    private val lock = Object()

    override val jobName: String
        get() = JobType.VALID_LOCATION.name

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        super.execute(taskId, taskName, dataEndpoint)

        val lastLocation = locationRepository.lastLocation
        if (!locationValidator.isValid(lastLocation)) {
            SdkLog.warn(
                "ValidLocationJob",
                "[$taskName:$taskId] Location is not valid. Fetch new location."
            )
            locationRepository.addLocationListener(this)
            // requestNewLocation is called while the lock is held. An onEvent from another thread
            // then blocks at its own synchronized until wait releases the lock, so its notify is
            // not lost.
            synchronized(lock) {
                locationRepository.requestNewLocation()
                // Wait at most 10 seconds for a valid location
                lock.wait(10_000L)
            }
        } else {
            SdkLog.debug(
                "ValidLocationJob",
                "[$taskName:$taskId] Location is valid"
            )
            deviceLocation = lastLocation
        }

        // Removed on both paths, although on the valid path the listener was never added.
        locationRepository.removeLocationListener(this)

        // A location stored by onEvent counts even if the wait timed out. With none, the job ends
        // as ERROR.
        if (deviceLocation != null) {
            status = JobStatus.FINISHED
            callback?.onJobComplete(jobName, null)
        } else {
            status = JobStatus.ERROR
            callback?.onJobError(jobName, "[${this.taskName}:${this.taskId}] Couldn't fetch location")
        }
    }

    override fun onEvent(deviceLocation: DeviceLocation) {
        // Invalid locations are ignored, so execute keeps waiting until a valid one arrives or the
        // timeout passes.
        if (locationValidator.isValid(deviceLocation)) {
            SdkLog.debug(
                "ValidLocationJob",
                "[$taskName:$taskId] New location is valid"
            )
            this.deviceLocation = deviceLocation
            synchronized(lock) {
                lock.notify()
            }
        }
    }

}

/*
 * Decides whether a DeviceLocation is still fresh and whether the device has moved far enough.
 * Both thresholds come from the location section of the SDK config, and expiry is reported through
 * an optional listener. The validator also owns a Handler bound to its constructing thread's
 * Looper.
 */
package location.validation

import android.location.Location
import android.os.Handler
import android.os.Looper
import app.device.SdkLog
import app.location.data.SdkConfigRepository
import app.model.DeviceLocation
import app.model.LocationConfig
import app.task.store.DeviceBootTimeTracker
import app.task.store.Listeners
import app.task.store.Storable

class LocationValidator(
    private val dateTimeRepository: DeviceBootTimeTracker,
    private val configRepository: Storable
) {

    val handler: Handler

    /**
     * Handler() needs a Looper on the current thread, so one is prepared first when the
     * constructing thread has none.
     */
    init {
        if (Looper.myLooper() == null) Looper.prepare()
        handler = Handler()
    }

    var locationExpiryRunnableListener: Listeners.ActionListener? = null

    fun getLocationConfig(): LocationConfig? {
        // The cast throws ClassCastException if configRepository is not an SdkConfigRepository. A
        // null result means no location config is available.
        return (configRepository as SdkConfigRepository).backConfig?.taskGroup?.location
    }

    fun isValid(location: DeviceLocation?): Boolean {
        if (location == null) return false

        val locationAge = dateTimeRepository.currentTime() - location.receiveTime
        // Without config, the limit is 0, so only ages of 0 or less pass. For example, received at
        // 1000, now 1500, with freshness 1000: the age is 500, so the location is valid.
        return locationAge <= getLocationConfig()?.freshnessTimeInMs ?: 0L
    }

    fun isRecent(location: DeviceLocation): Boolean = isValid(location)

    fun hasChangedEnough(deviceLocation: DeviceLocation, oldLocation: DeviceLocation?): Boolean {
        return if (oldLocation == null) true else {
            val distance = FloatArray(1)

            Location.distanceBetween(
                oldLocation.latitude,
                oldLocation.longitude,
                deviceLocation.latitude, deviceLocation.longitude,
                distance
            )

            SdkLog.debug(TAG, "distanceChanged - ${distance[0]}m")

            // Without config, the threshold is 0, so any distance counts as changed. A null old
            // location always counts as changed.
            distance[0] >= getLocationConfig()?.distanceFreshnessInMeters ?: 0L
        }
    }

    fun notifyExpired() {
        SdkLog.debug(TAG, "Location has expired")
        locationExpiryRunnableListener?.onDone()
    }

    /**
     * Clears every pending callback and message on this handler, not only expiry ones.
     */
    fun cancelPendingRunnable() = handler.removeCallbacksAndMessages(null)

    private companion object {
        const val TAG = "LocationValidator"
    }

}

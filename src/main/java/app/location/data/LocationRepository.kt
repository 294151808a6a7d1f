/*
 * Keeps the most recent device location and hands it to registered listeners. On construction it
 * registers itself for location and expiry callbacks, then on the executor checks permission,
 * refreshes the location settings, loads the last known location and requests updates. Every new
 * fix, from onLocation or loadLastLocation, goes through storeLocation, which reschedules the
 * expiry check, notifies listeners, caches the fix and saves it as JSON. Once both listener lists
 * are empty, updates stop and pending expiry checks are dropped. Each listener list is guarded by
 * its own lock, while storing a location locks the repository itself.
 */
package app.location.data

import android.Manifest
import android.os.Looper
import app.contracts.Marker
import app.device.SdkLog
import app.location.FusedLocationDataSource
import app.location.LocationDataSource
import app.model.DeviceLocation
import location.validation.ExpiryCheckTask
import location.validation.LocationValidator
import app.metrics.maps.TwoWayMapper
import app.permission.PermissionChecker
import app.storage.api.KeyValueRepository
import app.task.store.Dispatchable
import app.task.store.Listeners
import app.task.store.Listeners.ActionListener
import app.task.store.Listeners.ValueListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class LocationRepository(
    val executor: Executor,
    val locationDataSource: LocationDataSource,
    val locationSettingsRepository: Dispatchable,
    val permissionChecker: Marker,
    val keyValueRepository: KeyValueRepository,
    val deviceLocationJsonMapper: TwoWayMapper<DeviceLocation, String>,
    val locationValidator: LocationValidator
) : Listeners,
    LocationDataSource.Listener,
    Listeners.ActionListener {
    override var lastLocation: DeviceLocation? = null
    val locationListeners = mutableListOf<ValueListener>()
    val refreshListeners = mutableListOf<ActionListener>()

    init {
        // Registered before any request is queued, so the first fix and the first expiry
        // notification already reach this repository.
        locationDataSource.listener = this

        locationValidator.locationExpiryRunnableListener = this

        // Runs off the constructing thread because loadLastLocation can block for up to two
        // seconds.
        executor.execute {
            SdkLog.debug(TAG, "Initialise location repository")

            val isInitialised = ensureLocationPermission(this)

            SdkLog.debug(TAG, "isInitialised: $isInitialised")

            if (isInitialised) {
                SdkLog.debug(TAG, "Getting last location")
                loadLastLocation()
            }

            // Called even without permission; requestNewLocation repeats the check and then
            // requests nothing.
            requestNewLocation()
        }
    }

    override fun addLocationListener(locationListener: ValueListener) {
        synchronized(this.locationListeners) { this.locationListeners.add(locationListener) }
    }

    override fun onLocation(deviceLocation: DeviceLocation) {
        // Locking the repository serializes fixes from the data source with the one from
        // loadLastLocation.
        synchronized(this) { storeLocation(deviceLocation = deviceLocation) }
    }

    override fun removeLocationListener(locationListener: ValueListener) {
        synchronized(this.locationListeners) { this.locationListeners.remove(locationListener) }
        // Updates stop only if the refresh list is empty as well.
        this.stopLocationUpdatesIfUnused()
    }

    override fun requestNewLocation() {
        SdkLog.debug(TAG, "Request new location")

        this.executor.execute {
            // A granted permission also refreshes the cached settings, so the high-accuracy flag
            // read below is current.
            val isInitialised = ensureLocationPermission(this)

            SdkLog.debug(TAG, "Request new location. Is initialised: $isInitialised")

            if (isInitialised) {
                SdkLog.debug(TAG, "Requesting location...")
                // Fine permission plus the high-accuracy setting selects high accuracy; coarse-only
                // permission or the setting off selects balanced power accuracy. The casts require
                // these exact implementations and throw ClassCastException otherwise.
                val fusedLocationDataSource = this.locationDataSource as FusedLocationDataSource

                if (!(fusedLocationDataSource.permissionChecker as PermissionChecker).hasLocationPermission()) {
                    SdkLog.warn("FusedLocationDataSource", "Cannot request a new location as we don't have permission.")
                } else {
                    val request: LocationRequest =
                        if ((fusedLocationDataSource.permissionChecker as PermissionChecker)
                                .hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            && (fusedLocationDataSource.locationSettingsRepository as SettingsHolder)
                                .locationSettings.isHighAccuracyEnabled
                        ) fusedLocationDataSource.createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        else fusedLocationDataSource.createLocationRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

                    // Fixes arrive through the data source's own callback on the main looper.
                    fusedLocationDataSource.fusedLocationClient.requestLocationUpdates(
                        request,
                        fusedLocationDataSource.locationCallback,
                        Looper.getMainLooper()
                    )
                }
            }
        }
    }

    /**
     * Only when both lists are empty: removes the update callback and clears every message on the
     * validator's handler, including a scheduled expiry check.
     */
    fun stopLocationUpdatesIfUnused() {
        if (!this.hasListeners()) {
            val fusedLocationDataSource = this.locationDataSource as FusedLocationDataSource
            fusedLocationDataSource.fusedLocationClient.removeLocationUpdates(fusedLocationDataSource.locationCallback)
            this.locationValidator.handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * A null state from the data source keeps the previous settings in the holder.
     */
    fun updateLocationSettings() {
        synchronized(this.locationSettingsRepository) {
            val locationSettings = this.locationDataSource.getLocationState()

            if (locationSettings != null) {
                (this.locationSettingsRepository as SettingsHolder).locationSettings = locationSettings
            }
        }
    }

    override fun addRefreshListener(listener: ActionListener) {
        synchronized(this.refreshListeners) { this.refreshListeners.add(listener) }
    }

    override fun hasLocationListener(locationListener: ValueListener): Boolean {
        var hasListener: Boolean
        synchronized(locationListeners) { hasListener = locationListeners.contains(locationListener) }
        return hasListener
    }

    override fun removeRefreshListener(listener: ActionListener) {
        synchronized(this.refreshListeners) { this.refreshListeners.remove(listener) }
        this.stopLocationUpdatesIfUnused()
    }

    /**
     * Invoked as the validator's expiry listener; the loop holds the list lock, so a refresh
     * listener that adds or removes refresh listeners inside onDone changes the list mid-iteration
     * and gets ConcurrentModificationException.
     */
    override fun onDone() {
        synchronized(this.refreshListeners) {
            for (refreshListener in refreshListeners) {
                refreshListener.onDone()
            }
        }
    }

    override fun hasRefreshListener(refreshListener: ActionListener): Boolean {
        var hasRefreshListener: Boolean
        synchronized(this.refreshListeners) { hasRefreshListener = this.refreshListeners.contains(refreshListener) }
        return hasRefreshListener
    }

    /**
     * The two lists are checked under separate locks, so the answer can already be stale when it
     * is used.
     */
    fun hasListeners(): Boolean {
        synchronized(this.locationListeners) { if (this.locationListeners.isNotEmpty()) return true }
        synchronized(this.refreshListeners) { return this.refreshListeners.isNotEmpty() }
    }

    /**
     * A missing permission, a null last location or a failed wait leaves the cached location
     * unchanged.
     */
    fun loadLastLocation() {
        val fusedLocationDataSource = locationDataSource as FusedLocationDataSource
        val hasPermission = (fusedLocationDataSource.permissionChecker as PermissionChecker).hasLocationPermission()
        var deviceLocation: DeviceLocation? = null

        if (!hasPermission) {
            SdkLog.warn("FusedLocationDataSource", "Cannot get last location as we don't have permission.")
        } else {
            try {
                val lastLocationTask = fusedLocationDataSource.fusedLocationClient.getLastLocation()
                // Wait at most two seconds for the last known location
                Tasks.await(lastLocationTask, 2L, TimeUnit.SECONDS)
                // After a successful wait, result is the Location, or null when the provider has
                // none.
                val location = lastLocationTask.result
                if (location != null) {
                    deviceLocation = fusedLocationDataSource.deviceLocationMapper.map(location)
                }
            } catch (e: Exception) {
                SdkLog.logException("FusedLocationDataSource", e)
                // Failure, interruption and timeout are logged and treated as no location; any
                // other exception is rethrown after logging.
                if (e !is ExecutionException && e !is InterruptedException && e !is TimeoutException) {
                    throw e
                }
            }
        }

        SdkLog.debug(TAG, "lastLocationResult received: $deviceLocation")

        if (deviceLocation != null) {
            synchronized(this) { storeLocation(deviceLocation = deviceLocation) }
        }
    }

    fun notifyLocationListeners(deviceLocation: DeviceLocation) {
        synchronized(this.locationListeners) {
            for (locationListener in this.locationListeners) {
                locationListener.onEvent(deviceLocation)
            }
        }
    }

    fun storeLocation(deviceLocation: DeviceLocation) {
        synchronized(this) {
            val validator = locationValidator
            // Only one expiry check stays pending: the previous one is cancelled before the new
            // one is posted.
            validator.cancelPendingRunnable()
            val handler = validator.handler
            val expiryRunnable = ExpiryCheckTask(validator, deviceLocation)
            val locationConfig = validator.getLocationConfig()
            // The delay is the config's freshnessTimeInMs, so 30000 runs the check 30 s after
            // storing; without a config the delay is 0 and the check runs on the handler's next
            // turn.
            handler.postDelayed(expiryRunnable, locationConfig?.freshnessTimeInMs ?: 0L)
            // Listeners are notified before lastLocation changes, so a listener reading
            // lastLocation inside onEvent still sees the previous fix.
            notifyLocationListeners(deviceLocation = deviceLocation)
            lastLocation = deviceLocation

            val serializedDeviceLocation = deviceLocationJsonMapper.map(deviceLocation)
            // The fix is kept under KEY_LAST_LOCATION as the mapper's JSON string.
            keyValueRepository.putString(KEY_LAST_LOCATION, serializedDeviceLocation)
        }
    }

    companion object {
        private const val TAG = "OpenSignalLocationRepository"
        private const val KEY_LAST_LOCATION = "key_last_location"

        /**
         * Returns true only when some location permission is granted, and in that case also copies
         * the current location settings into the settings holder.
         */
        @JvmStatic
        fun ensureLocationPermission(locationRepository: LocationRepository): Boolean {
            var result: Boolean

            if (!(locationRepository.permissionChecker as PermissionChecker).hasLocationPermission()) {
                SdkLog.warn(TAG, "Does not have any location permissions")
                result = false
            } else {
                locationRepository.updateLocationSettings()
                result = true
            }

            return result
        }
    }
}

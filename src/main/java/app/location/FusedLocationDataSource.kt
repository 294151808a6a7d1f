/*
 * Puts Play services location APIs behind LocationDataSource. getLocationState blocks on a
 * settings check to report whether GPS or network location is usable. createLocationRequest takes
 * its request timing from the background task group of the stored back config. Updates arrive
 * through the inner FusedLocationCallback, which maps the last fix to a DeviceLocation and hands
 * it to the listener; if no listener is set, fixes are dropped.
 */
package app.location

import android.location.Location
import app.contracts.Marker
import app.device.SdkLog
import app.location.data.SdkConfigRepository
import app.metrics.maps.TwoWayMapper
import app.model.DeviceLocation
import app.metrics.model.LocationState
import app.task.store.Dispatchable
import app.task.store.Storable
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class FusedLocationDataSource(
  val fusedLocationClient: FusedLocationProviderClient,
  private val settingsClient: SettingsClient,
  val permissionChecker: Marker,
  private val configRepository: Storable,
  val locationSettingsRepository: Dispatchable,
  val deviceLocationMapper: TwoWayMapper<Location, DeviceLocation>
) : LocationDataSource {

  val locationCallback = FusedLocationCallback()
  override var listener: LocationDataSource.Listener? = null

  @SuppressWarnings("TooGenericExceptionCaught")
  override fun getLocationState(): LocationState? {
    val locationSettingsRequest = LocationSettingsRequest.Builder()
      .addLocationRequest(createLocationRequest(LocationRequest.PRIORITY_NO_POWER))
      .build()

    val locationSettingsResponseTask = settingsClient
      .checkLocationSettings(locationSettingsRequest)
    return try {
      val locationSettings =
        Tasks.await(locationSettingsResponseTask, THIRTY_SECONDS, TimeUnit.SECONDS)
      val locationStates = locationSettings.locationSettingsStates
      val gps = locationStates.isGpsUsable
      val network = locationStates.isNetworkLocationUsable
      // Location counts as enabled if either provider is usable; for example, GPS off with network
      // on gives LocationState(true, false, true).
      val enabled = gps || network
      LocationState(enabled, gps, network)
    } catch (exc: Exception) {
      SdkLog.error("FusedLocationDataSource", exc)
      // Execution, interruption and timeout failures turn into a null state; any other exception
      // is logged and rethrown.
      when (exc) {
        is ExecutionException, is InterruptedException, is TimeoutException -> null
        else -> throw exc
      }
    }
  }

  fun createLocationRequest(priority: Int): LocationRequest = LocationRequest().apply {
    // The cast requires configRepository to be an SdkConfigRepository, or it throws
    // ClassCastException; a missing config or section leaves every value at 0.
    val backConfig = (configRepository as SdkConfigRepository).backConfig
    val interval = backConfig?.taskGroup?.background?.locationUpdateIntervalMs ?: 0L
    val fastestInterval = backConfig?.taskGroup?.background?.locationUpdateFastestIntervalMs ?: 0L
    val expiration = backConfig?.taskGroup?.background?.locationExpirationDurationMs ?: 0L
    val numUpdates = backConfig?.taskGroup?.background?.locationNumUpdates ?: 0

    this.interval = interval
    this.fastestInterval = fastestInterval
    this.priority = priority

    // Expiration and update count are applied only when positive, so 0 keeps the LocationRequest
    // defaults, whereas interval and fastest interval are always set, even to 0.
    if (expiration > 0L) setExpirationDuration(expiration)
    if (numUpdates > 0) this.numUpdates = numUpdates
  }

  inner class FusedLocationCallback : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult?) {
      // A null result or a missing last location is logged and dropped without calling onLocation.
      if (locationResult == null || locationResult.lastLocation == null) {
        SdkLog.warn("FusedLocationDataSource", "Location is null. Returning")
        listener?.run {
          SdkLog.error(
            "OpenSignalLocationRepository",
            "Error requesting the location: Location is null. Returning"
          )
        }
        return
      }
      val location = locationResult.lastLocation
      val deviceLocation = deviceLocationMapper.map(location)

      listener?.onLocation(deviceLocation)
    }
  }

  companion object {
    private const val THIRTY_SECONDS: Long = 30
  }
}

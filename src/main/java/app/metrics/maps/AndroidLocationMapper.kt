/*
 * Converts between Android's Location and the app's DeviceLocation model in both directions,
 * choosing API-level-dependent fields through the DeviceSdk checks. map stamps each result with
 * DeviceBootTimeTracker's currentTime as its receive time. mapBack restores coordinates, motion,
 * elapsed time and satellite count, but not receiveTime or the mock-provider flag.
 */
package app.metrics.maps

import android.location.Location
import android.os.Build
import android.os.Bundle
import app.device.DeviceSdk
import app.model.DeviceLocation
import app.task.store.DeviceBootTimeTracker
import java.util.concurrent.TimeUnit

internal class AndroidLocationMapper(
    private val deviceSdk: DeviceSdk,
    private val dateTimeRepository: DeviceBootTimeTracker
) : TwoWayMapper<Location, DeviceLocation> {

    companion object {
        /**
         * The same Bundle key is used for reading in map and writing in mapBack, so the satellite
         * count survives a round trip through Location extras.
         */
        private const val KEY_SATELLITE_COUNT = "satellites"
    }

    override fun map(input: Location): DeviceLocation {
        // Both null extras and a missing key give 0.
        val satelliteCount =  input.extras?.getInt(KEY_SATELLITE_COUNT, 0) ?: 0
        // On Jelly Bean MR1 and later, the nanosecond elapsed-realtime stamp becomes milliseconds,
        // so 5,000,000,000 ns gives 5000. Older releases instead store currentTime() minus the
        // fix's time, for example 10,000 − 9,200 = 800.
        val singleFixTime = if (deviceSdk.isAtLeastJellyBeanMr1())
            TimeUnit.MILLISECONDS.convert(input.elapsedRealtimeNanos, TimeUnit.NANOSECONDS)
        else
            dateTimeRepository.currentTime() - input.time

        // This is read at mapping time, not taken from the Location, so it records when the fix
        // reached this code.
        val receiveTime = dateTimeRepository.currentTime()

        // isFromMockProvider exists from API 18; earlier releases always report false.
        val isFromMockProvider = if (deviceSdk.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            input.isFromMockProvider
        else
            false

        return DeviceLocation(
            latitude = input.latitude,
            longitude = input.longitude,
            provider = input.provider,
            elapsedRealTimeMillis = singleFixTime,
            receiveTime = receiveTime,
            altitude = input.altitude,
            speed = input.speed,
            bearing = input.bearing,
            accuracy = input.accuracy,
            satelliteCount = satelliteCount,
            isFromMockProvider = isFromMockProvider
        )
    }

    override fun mapBack(input: DeviceLocation): Location {
        return Location(input.provider).apply {
            latitude = input.latitude
            longitude = input.longitude
            altitude = input.altitude
            speed = input.speed
            bearing = input.bearing
            accuracy = input.accuracy

            // Below MR1, elapsedRealtimeNanos is left at whatever the new Location starts with.
            if (deviceSdk.isAtLeastJellyBeanMr1()) {
                elapsedRealtimeNanos =
                    TimeUnit.NANOSECONDS.convert(
                        input.elapsedRealTimeMillis,
                        TimeUnit.MILLISECONDS
                    )
            }

            // A count of 0 writes no extras, and map reads that absence back as 0, so the value
            // still round-trips.
            if (input.satelliteCount > 0) {
                extras = Bundle().apply { putInt(KEY_SATELLITE_COUNT, input.satelliteCount) }
            }
        }
    }
}

/*
 * Exposes the device manufacturer and model, reading the platform Build constants each time a
 * property is read.
 */
package app.device

import android.os.Build
import app.contracts.Marker

/** Provides information about the underlying hardware */
class DeviceHardware(
    @Suppress("unused") val deviceSdk: DeviceSdk,
    @Suppress("unused") var permissionChecker: Marker
) {
    val manufacturer: String
        get() = Build.MANUFACTURER

    val model: String
        get() = Build.MODEL
}

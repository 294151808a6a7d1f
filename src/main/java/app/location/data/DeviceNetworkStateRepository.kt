/*
 * Reports whether the device is on Wi-Fi. The injected DeviceSdk check chooses between the network
 * capabilities API and the older NetworkInfo API. The ConnectivityManager is read again on every
 * call.
 */
package app.location.data

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import app.device.DeviceSdk
import app.device.SdkLog
import app.task.store.Schedulable

class DeviceNetworkStateRepository(
    private val deviceSdk: DeviceSdk,
    val wifiManager: WifiManager,
    private val connectivityManager: ConnectivityManager
) : Schedulable {

    var cachedWifiState: Boolean? = null

    @SuppressLint("NewApi")
    fun isConnected(networkInfo: NetworkInfo?): Boolean? {
        // On Q and above the networkInfo argument is ignored, and the answer comes from the active
        // network's transports.
        if (deviceSdk.isAtLeastQ()) {
            val network: Network? = connectivityManager.activeNetwork

            val connectivityManagerNetworkData = connectivityManager
                .getNetworkCapabilities(network)

            if (connectivityManagerNetworkData != null) {
                return connectivityManagerNetworkData
                    .hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
            // Null, not false, tells the caller that the capabilities could not be read.
            return null
        }

        var isConnectedWifi = false
        var isConnected = false

        SdkLog.debug("DeviceNetworkStateRepository", "updatedNetworkInfo is null: ${networkInfo == null}")
        SdkLog.debug("DeviceNetworkStateRepository", "parameter: ${networkInfo?.isConnected}")
        SdkLog.debug("DeviceNetworkStateRepository",
            "hardware: ${connectivityManager.activeNetworkInfo?.isConnected}"
        )
        // Below Q, a NetworkInfo passed by the caller takes precedence; the active network info is
        // read only when none is given.
        var updatedNetworkInfo = networkInfo
        if (updatedNetworkInfo == null) {
            updatedNetworkInfo = connectivityManager.activeNetworkInfo
        }

        // Both conditions are required: a connected mobile network gives false, and so does a
        // Wi-Fi network that is not connected. With no info at all, the result is false.
        return if (updatedNetworkInfo != null) {
            isConnectedWifi =
                updatedNetworkInfo.type == ConnectivityManager.TYPE_WIFI
            isConnected = updatedNetworkInfo.isConnected
            (isConnectedWifi && isConnected)
        } else {
            isConnected
        }
    }
}

/*
 * Reads whether Wi-Fi is enabled straight from the WifiManager held by the network state
 * repository, which must be a DeviceNetworkStateRepository.
 */
package app.location.data

import app.task.store.Schedulable
import app.location.maps.BaseDataSource

class WifiStateDataSource(
    val networkStateRepository: Schedulable
) : BaseDataSource() {
    var cachedWifiEnabled: Boolean? = null

    fun isWifiEnabled(): Boolean =
        (networkStateRepository as DeviceNetworkStateRepository).wifiManager.isWifiEnabled
}

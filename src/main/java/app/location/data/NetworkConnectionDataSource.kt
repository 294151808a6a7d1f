/*
 * Decides whether the network is connected by preferring an explicit NetworkInfo, then the cached
 * Wi-Fi state, then isConnected(null); a null answer from the repository counts as not connected.
 */
package app.location.data

import android.net.NetworkInfo
import app.location.maps.BaseDataSource
import app.task.store.Schedulable

class NetworkConnectionDataSource(
    val networkStateRepository: Schedulable
) : BaseDataSource() {

    fun isNetworkConnected(networkInfo: NetworkInfo? = null): Boolean {
        return with(networkStateRepository as DeviceNetworkStateRepository) {
            when {
                networkInfo != null -> isConnected(networkInfo)
                cachedWifiState != null -> cachedWifiState!!
                else -> isConnected(null)
            }
        } ?: false
    }
}

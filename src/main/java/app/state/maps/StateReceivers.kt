/*
 * Turns system broadcasts into values on state data sources. Each receiver declares its own
 * filter, writes the value it takes from the intent, then tells its source to notify. WifiReceiver
 * splits its two actions: one goes to the Wi-Fi enabled flag and the other to the cached
 * connection on the network repository.
 */
package app.state.maps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.device.SdkLog
import app.location.data.CallStateInfo
import app.location.data.ChargingStateDataSource
import app.location.data.ContextInfo
import app.location.data.DeviceNetworkStateRepository
import app.location.data.NetworkConnectionDataSource
import app.location.data.WifiStateDataSource

/**
 * Power connected or disconnected: the charging state.
 */
class PowerReceiver(private val dataSource: ChargingStateDataSource) : BroadcastReceiver(), FilteredReceiver {
    override fun intentFilter() = IntentFilter().apply {
        addAction(Intent.ACTION_POWER_CONNECTED)
        addAction(Intent.ACTION_POWER_DISCONNECTED)
    }

    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug("PowerReceiver", intent.action)
        // The value is set before notifyChanged so that listeners read the new state.
        // POWER_DISCONNECTED, or any other action, means not charging.
        dataSource.isCharging = intent.action == Intent.ACTION_POWER_CONNECTED
        dataSource.notifyChanged()
    }
}

/**
 * Battery low or okay and shutdown: the last of these actions is kept as the name of the device
 * events item.
 */
class DeviceEventReceiver(private val dataSource: ContextInfo, private vararg val actions: String) :
    BroadcastReceiver(), FilteredReceiver {
    /**
     * Adds one filter action for each vararg string, so one class serves both the battery receiver
     * and the shutdown receiver.
     */
    override fun intentFilter() = IntentFilter().apply { actions.forEach { addAction(it) } }

    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug("DeviceEventReceiver", intent.action)
        // The raw action becomes the name, so the latest event overwrites the one before it.
        dataSource.name = intent.action
        dataSource.updateDataSource()
    }
}

/**
 * Phone state changes: idle, ringing or off hook.
 */
class CallStateReceiver(private val dataSource: CallStateInfo) : BroadcastReceiver(), FilteredReceiver {
    override fun intentFilter() = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)

    override fun onReceive(context: Context, intent: Intent) {
        // A missing state extra is taken as idle, so the state written is never null.
        dataSource.state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: TelephonyManager.EXTRA_STATE_IDLE
        SdkLog.debug("CallStateReceiver", dataSource.state)
        dataSource.updateDataSource()
    }
}

/**
 * Wi-Fi switched on or off, and Wi-Fi connected or disconnected.
 */
class WifiReceiver(
    private val wifiState: WifiStateDataSource,
    private val networkConnection: NetworkConnectionDataSource
) : BroadcastReceiver(), FilteredReceiver {
    override fun intentFilter() = IntentFilter().apply {
        addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
    }

    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug("WifiReceiver", intent.action)
        if (intent.action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
            // A missing extra gives -1, which reads as disabled, and the enabling and disabling
            // states read as disabled too.
            wifiState.cachedWifiEnabled =
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_ENABLED
            wifiState.notifyChanged()
        } else {
            val networkInfo: NetworkInfo? = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
            // cachedWifiState lives on DeviceNetworkStateRepository, so the repository is cast to
            // it. Any other repository type throws ClassCastException.
            val repository = networkConnection.networkStateRepository as DeviceNetworkStateRepository
            // The value is null with no network info, true only for a connected Wi-Fi network, and
            // false otherwise.
            repository.cachedWifiState = networkInfo?.let {
                it.type == ConnectivityManager.TYPE_WIFI && it.isConnected
            }
            networkConnection.notifyChanged()
        }
    }
}

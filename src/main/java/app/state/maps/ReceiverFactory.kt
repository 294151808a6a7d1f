/*
 * Turns each BroadcastReceiverType into a new receiver wired to the data source it writes, so
 * callers register by type without naming receiver classes. Battery and shutdown share
 * DeviceEventReceiver and the deviceEvents source, and differ only in the actions passed.
 */
package app.state.maps

import android.content.BroadcastReceiver
import android.content.Intent
import app.location.data.CallStateInfo
import app.location.data.ChargingStateDataSource
import app.location.data.ContextInfo
import app.location.data.NetworkConnectionDataSource
import app.location.data.ScreenStateDataSource
import app.location.data.WifiStateDataSource

/**
 * Makes the receiver for each receiver type, feeding the data source the triggers of that type
 * read.
 */
class ReceiverFactory(
    private val screenState: ScreenStateDataSource,
    private val chargingState: ChargingStateDataSource,
    private val wifiState: WifiStateDataSource,
    private val networkConnection: NetworkConnectionDataSource,
    private val callState: CallStateInfo,
    private val deviceEvents: ContextInfo
) {
    /**
     * A fresh receiver is built on every call. The when is an expression over the enum, so a new
     * enum constant will not compile until it gets a branch here.
     */
    fun createReceiver(receiverType: BroadcastReceiverType): BroadcastReceiver = when (receiverType) {
        BroadcastReceiverType.BATTERY_STATE ->
            DeviceEventReceiver(deviceEvents, Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY)
        BroadcastReceiverType.CALL_STATE -> CallStateReceiver(callState)
        BroadcastReceiverType.DEVICE_SHUTDOWN -> DeviceEventReceiver(deviceEvents, Intent.ACTION_SHUTDOWN)
        BroadcastReceiverType.POWER_STATE -> PowerReceiver(chargingState)
        BroadcastReceiverType.SCREEN_STATE -> ScreenReceiver(screenState)
        BroadcastReceiverType.WIFI_STATE -> WifiReceiver(wifiState, networkConnection)
    }
}

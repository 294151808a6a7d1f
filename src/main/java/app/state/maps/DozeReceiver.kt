/*
 * Logs the device's idle mode each time the idle-mode broadcast arrives, and updates no data
 * source and keeps no state.
 */
package app.state.maps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import app.device.SdkLog

/**
 * Logs when the device enters or leaves doze.
 */
class DozeReceiver : BroadcastReceiver(), FilteredReceiver {
    override fun intentFilter() = IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)

    override fun onReceive(context: Context, intent: Intent) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The mode is read from PowerManager when the broadcast is received, not from the intent.
        SdkLog.debug("DozeReceiver", "Device idle: ${powerManager.isDeviceIdleMode}")
    }
}

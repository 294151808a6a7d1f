package app.location.data

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.location.maps.BaseDataSource

class ChargingStateDataSource(
    val context: Context
) : BaseDataSource() {
    var isCharging: Boolean = false

    init {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // With a null receiver nothing is registered; the call only returns the sticky battery
        // intent.
        val intent = context.registerReceiver(null, filter)

        // Read once at construction; a missing intent or extra, or plug type 0 (on battery), gives
        // false.
        this.isCharging = (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
    }
}

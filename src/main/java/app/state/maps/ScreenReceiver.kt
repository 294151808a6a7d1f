/*
 * Receives screen-on and screen-off broadcasts, logs them, and stores whether the screen is on
 * when a data source was given.
 */
package app.state.maps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.device.SdkLog
import app.location.data.ScreenStateDataSource

class ScreenReceiver(private val dataSource: ScreenStateDataSource? = null) : BroadcastReceiver(), FilteredReceiver {
    override fun intentFilter() = IntentFilter().apply {
        addAction(Intent.ACTION_SCREEN_ON)
        addAction(Intent.ACTION_SCREEN_OFF)
    }

    override fun onReceive(context: Context, intent: Intent) {
        SdkLog.debug("ScreenReceiver", intent.action)
        // Any action other than SCREEN_ON, including a null one, counts as screen off. With no
        // data source, only the log line happens.
        dataSource?.updateScreenState(intent.action == Intent.ACTION_SCREEN_ON)
    }
}

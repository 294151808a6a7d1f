/*
 * Reports whether the screen is on, preferring a value pushed through updateScreenState, which
 * notifies observers only when the value changes.
 */
package app.location.data

import android.os.PowerManager
import android.view.Display
import android.view.WindowManager
import app.device.DeviceSdk
import app.device.SdkLog
import app.location.maps.BaseDataSource

class ScreenStateDataSource(
    val deviceSdk: DeviceSdk,
    val powerManager: PowerManager,
    val windowManager: WindowManager
) : BaseDataSource() {
    var cachedScreenOn: Boolean? = null

    fun updateScreenState(isScreenOn: Boolean) {
        SdkLog.debug(TAG, "checkStateUpdated: $isScreenOn")

        if (this.cachedScreenOn != isScreenOn) {
            this.cachedScreenOn = isScreenOn

            notifyChanged()
        }
    }

    fun isScreenOn(): Boolean {
        if (this.cachedScreenOn != null) {
            return cachedScreenOn ?: false
        } else if (deviceSdk.isAtLeastLollipop()) {
            val defaultDisplay = windowManager.defaultDisplay
            var state = defaultDisplay.state

            return state != Display.STATE_OFF && state != Display.STATE_UNKNOWN
        } else {
            return powerManager.isScreenOn
        }
    }

    companion object {
        private val TAG = "ScreenStateTriggerDS"
    }
}

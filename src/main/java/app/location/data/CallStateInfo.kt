/*
 * Data item holding a call state string, starting as the telephony idle state.
 */
package app.location.data

import android.telephony.TelephonyManager
import app.location.maps.DataItem

class CallStateInfo : DataItem() {
    var state: String = TelephonyManager.EXTRA_STATE_IDLE
}

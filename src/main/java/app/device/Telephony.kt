/*
 * Wraps a TelephonyManager to report the network and SIM operator strings and a readable name for
 * the phone type. Each call queries the manager again instead of caching.
 */
package app.device

import android.telephony.TelephonyManager
import app.contracts.Marker

/** Provides information about the telephony capabilities of the device */
class Telephony(
    val deviceSdk: DeviceSdk,
    val telephonyManager: TelephonyManager,
    val permissionChecker: Marker
) {
    fun getNetworkOperator(): String {
        return telephonyManager.networkOperator
    }
    fun getSimOperator(): String {
        return telephonyManager.simOperator
    }
    fun getPhoneTypeName(): String {
        // Known phone type constants map to short labels. Any other value falls back to its
        // decimal form, so an unrecognised type 7 becomes "7".
        return when (telephonyManager.phoneType) {
            TelephonyManager.PHONE_TYPE_CDMA -> PHONE_TYPE_CDMA
            TelephonyManager.PHONE_TYPE_GSM -> PHONE_TYPE_GSM
            TelephonyManager.PHONE_TYPE_NONE -> PHONE_TYPE_NONE
            TelephonyManager.PHONE_TYPE_SIP -> PHONE_TYPE_SIP
            else -> telephonyManager.phoneType.toString()
        }

    }

    companion object {
        private const val PHONE_TYPE_CDMA = "CDMA"
        private const val PHONE_TYPE_GSM = "GSM"
        private const val PHONE_TYPE_NONE = "None"
        private const val PHONE_TYPE_SIP = "SIP"
    }
}

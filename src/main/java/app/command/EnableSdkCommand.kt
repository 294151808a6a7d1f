/*
 * Turns the SDK on as a non-persistent task job. `run` sets the enabled flag and starts data
 * collection only when consent has been given. Its parcel form is one marker int, and unparcelling
 * returns the singleton itself.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import sdk.core.DataCollector
import app.device.Bootstrap
import app.device.SdkLog
import app.execution.pipeline.TaskJob

object EnableSdkCommand : TaskJob, Parcelable {

    override val persistent = false

    override fun run() {
        SdkLog.debug("EnableSdkCommand", "Enable SDK")

        Bootstrap.configRepository.isEnabled = true

        // Without consent only the flag changes, so the SDK counts as enabled while nothing is
        // collected.
        if (DataCollector.hasConsent()) {
            SdkLog.debug("EnableSdkCommand", "Consent given. Start data collection.")
            DataCollector.start(Bootstrap.context)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<EnableSdkCommand> = object : Parcelable.Creator<EnableSdkCommand> {

        override fun createFromParcel(parcel: Parcel): EnableSdkCommand? {
            // A zero marker gives null instead of the singleton.
            return if (parcel.readInt() != 0) {
                EnableSdkCommand
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<EnableSdkCommand?> = arrayOfNulls(size)
    }
}

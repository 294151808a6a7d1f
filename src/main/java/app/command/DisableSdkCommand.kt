/*
 * Turns the SDK off as a non-persistent task job. `run` clears the enabled flag in the config
 * repository and then stops data collection. Its parcel form is a single marker int, and
 * unparcelling returns this same singleton rather than a new object.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import sdk.core.DataCollector
import app.device.Bootstrap
import app.device.SdkLog
import app.execution.pipeline.TaskJob

object DisableSdkCommand : TaskJob, Parcelable {
    override val persistent: Boolean = false

    override fun run() {
        SdkLog.debug("DisableSdkCommand", "Disable SDK")

        Bootstrap.configRepository.isEnabled = false
        // Collection is stopped whether or not consent was given; the enable path checks consent
        // before it starts anything.
        DataCollector.stop(Bootstrap.context)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<DisableSdkCommand> = object : Parcelable.Creator<DisableSdkCommand> {

        override fun createFromParcel(parcel: Parcel): DisableSdkCommand? {
            // Any nonzero marker maps back to the singleton, and a zero marker yields null.
            return if (parcel.readInt() != 0) {
                DisableSdkCommand
            } else {
                null
            }
        }

        override fun newArray(size: Int): Array<DisableSdkCommand?> = arrayOfNulls(size)
    }
}

/*
 * Saves a device id time string through the device id repository. The string is the only field of
 * this persistent task job.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.device.Bootstrap
import app.execution.pipeline.TaskJob

/**
 * Command to save deviceIdTime persistent.
 */
data class SaveDeviceIdTimeCommand(val deviceIdTime: String) : TaskJob, Parcelable {

    override val persistent = true

    override fun run() {
        Bootstrap.deviceIdRepository.saveDeviceIdTime(deviceIdTime)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // No marker int is written, so the parcel holds just the `deviceIdTime` string.
        parcel.writeString(deviceIdTime)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SaveDeviceIdTimeCommand> =
                object : Parcelable.Creator<SaveDeviceIdTimeCommand> {

                    override fun createFromParcel(parcel: Parcel): SaveDeviceIdTimeCommand {

                        // The non-null assertion throws if this slot of the parcel holds a null
                        // string.
                        return SaveDeviceIdTimeCommand(parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<SaveDeviceIdTimeCommand?> = arrayOfNulls(size)
                }
    }
}

/*
 * Stops task monitoring and then clears the stored job results, as a non-persistent task job. With
 * no fields, its parcel is only the marker int 1. Reading a nonzero marker builds a new instance,
 * and a zero marker unparcels to null.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.device.Bootstrap
import app.execution.pipeline.TaskJob

/**
 * Command that stops task monitoring and clears the job results.
 */
class ResetCommand() : TaskJob, Parcelable {

    override val persistent = false

    override fun run() {
        // Monitoring stops first, so the scheduler is already halted when the result repository is
        // emptied.
        Bootstrap.taskScheduler.stopMonitoring()
        Bootstrap.jobResultRepository.clear()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ResetCommand> = object : Parcelable.Creator<ResetCommand> {

            override fun createFromParcel(parcel: Parcel): ResetCommand? {
                return if (parcel.readInt() != 0) {
                    ResetCommand()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<ResetCommand?> = arrayOfNulls(size)
        }
    }

}

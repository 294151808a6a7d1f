/*
 * Flushes the task repository and then reschedules every task, as a persistent task job. The class
 * has no fields, so its parcel is just the marker int 1. Each unparcel builds a new
 * `FlushCommand`.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.device.Bootstrap
import app.execution.pipeline.TaskJob

/**
 * Command to flush the task repository and reschedule all tasks.
 */
class FlushCommand() : TaskJob, Parcelable {

    override val persistent = true

    override fun run() {
        // Flushing comes before rescheduling, so the reschedule pass works on the repository after
        // it has been flushed.
        Bootstrap.taskRepository.flush()
        Bootstrap.taskScheduler.rescheduleAll()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlushCommand> = object : Parcelable.Creator<FlushCommand> {

            override fun createFromParcel(parcel: Parcel): FlushCommand? {
                return if (parcel.readInt() != 0) {
                    FlushCommand()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<FlushCommand?> = arrayOfNulls(size)
        }
    }
}

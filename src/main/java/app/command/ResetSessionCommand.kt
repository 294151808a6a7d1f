/*
 * Reschedules the tasks that were stored earlier, as a persistent task job with no state of its
 * own. Parcelling writes only a marker int. Reading any nonzero int builds a new instance, and
 * zero gives null.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.device.Bootstrap
import app.execution.pipeline.TaskJob

/**
 * Command that reschedules the stored tasks.
 */
class ResetSessionCommand() : TaskJob, Parcelable {
    override val persistent = true

    override fun run() {
        // Unlike `FlushCommand`, nothing is flushed first, and only the stored tasks are
        // rescheduled rather than all tasks.
        Bootstrap.taskScheduler.rescheduleStoredTasks()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ResetSessionCommand> =
                object : Parcelable.Creator<ResetSessionCommand> {

                    override fun createFromParcel(parcel: Parcel): ResetSessionCommand? {
                        return if (parcel.readInt() != 0) {
                            ResetSessionCommand()
                        } else {
                            null
                        }
                    }

                    override fun newArray(size: Int): Array<ResetSessionCommand?> = arrayOfNulls(size)
                }
    }
}

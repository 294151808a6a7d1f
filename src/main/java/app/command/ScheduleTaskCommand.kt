/*
 * Carries the data needed to rebuild one task and hand it to the scheduler. `run` creates the task
 * through the task factory and starts its schedule flow. The command is persistent, and its parcel
 * fields must be read back in the exact order they were written.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.device.Bootstrap
import app.execution.pipeline.TaskJob
import c.e.b.e.schedule.Schedule

data class ScheduleTaskCommand(
        val id: Long?, val taskType: String, val jobName: String?, val schedule: Schedule?) :
        TaskJob, Parcelable {
    override val persistent: Boolean = true

    override fun run() {
        // recreate the task from the stored data and schedule it
        val name = jobName ?: ""
        // A null `jobName` reaches the factory as the empty string, while `id` and `schedule` are
        // passed on as they are, possibly null.
        val task = Bootstrap.taskFactory.createTask(id, taskType, name, schedule)

        Bootstrap.taskScheduler.beginScheduleFlow(task)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is a presence int followed by the long for `id`, then `taskType`, then `jobName`,
     * then a presence int followed by the schedule's own fields. For example, id 5 with no
     * schedule writes 1, 5, taskType, jobName, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(taskType)
        parcel.writeString(jobName)

        if (schedule != null) {
            parcel.writeInt(1)
            schedule.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleTaskCommand> {

            // Arguments are evaluated in order, matching the write order above. `taskType` is
            // asserted non-null, while `jobName` may come back null.
            override fun createFromParcel(parcel: Parcel) =
                    ScheduleTaskCommand(
                            if (parcel.readInt() != 0) parcel.readLong() else null,
                            parcel.readString()!!,
                            parcel.readString(),
                            if (parcel.readInt() != 0) Schedule.CREATOR.createFromParcel(parcel) else null)

            override fun newArray(size: Int): Array<ScheduleTaskCommand?> = arrayOfNulls(size)
        }
    }
}

package c.e.b.e.schedule

import android.os.Parcel
import android.os.Parcelable

/**
 *  [initialDelayInMillis]
 *    delay in milliseconds from when task has been scheduled to be executed.
 *
 *  [repeatPeriodInMillis]
 *    time period after which the task is repeated; used once [currentExecutionCount] is above zero.
 *
 *  [repeatCount]
 *   number of times this task can be repeated
 *
 *  [consentRequired]
 *    Flag to notify if the tasks being scheduled need consent to be executed.
 *    This flag will be set as true by default.
 */
data class Schedule(
    val initialDelayInMillis: Long = 0L,
    val repeatPeriodInMillis: Long = 0L,
    val repeatCount: Int = 0,

    // State
    val startingExecutionTime: Long = -1,
    val lastSuccessfulExecutionTime: Long = -1,
    val scheduleExecutionTime: Long = -1,
    val updateTime: Long = -1,
    val currentExecutionCount: Int = 0,

    // Behaviours
    val backoffEnabled: Boolean = false,
    val rescheduleForTriggers: Boolean = false,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true
) : Parcelable {

    /**
     * -1 is the default meaning "not set", so any value of zero or more counts as a recorded
     * starting time.
     */
    fun hasStartingExecutionTime() = startingExecutionTime > -1L

    /**
     * The first run waits initialDelayInMillis and every later run waits repeatPeriodInMillis.
     * With delay 5000 and period 60000: count 0 gives 5000, count 1 gives 60000.
     */
    fun getNextDelayOrPeriod() = if (currentExecutionCount == 0) initialDelayInMillis else repeatPeriodInMillis

    companion object {

        @JvmField
        val CREATOR = ScheduleCreator()

        /**
         * Returns the same shared instance on every call; since all fields are val, callers use
         * copy() to vary it.
         */
        fun getDefault() = defaultSchedule

        private val defaultSchedule = Schedule(manualExecution = true, consentRequired = true)
    }

    class ScheduleCreator : Parcelable.Creator<Schedule> {
        /**
         * Reads fields in exactly the order writeToParcel writes them; reordering either side
         * shifts every later value. Any nonzero int reads back as true.
         */
        override fun createFromParcel(parcel: Parcel) =
            Schedule(
                initialDelayInMillis = parcel.readLong(),
                repeatPeriodInMillis = parcel.readLong(),
                repeatCount = parcel.readInt(),
                startingExecutionTime = parcel.readLong(),
                lastSuccessfulExecutionTime = parcel.readLong(),
                scheduleExecutionTime = parcel.readLong(),
                updateTime = parcel.readLong(),
                currentExecutionCount = parcel.readInt(),
                backoffEnabled = parcel.readInt() != 0,
                rescheduleForTriggers = parcel.readInt() != 0,
                manualExecution = parcel.readInt() != 0,
                consentRequired = parcel.readInt() != 0
            )

        override fun newArray(size: Int) = arrayOfNulls<Schedule>(size)
    }

    /**
     * Order must match createFromParcel; booleans go out as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(initialDelayInMillis)
        dest.writeLong(repeatPeriodInMillis)
        dest.writeInt(repeatCount)
        dest.writeLong(startingExecutionTime)
        dest.writeLong(lastSuccessfulExecutionTime)
        dest.writeLong(scheduleExecutionTime)
        dest.writeLong(updateTime)
        dest.writeInt(currentExecutionCount)
        dest.writeInt(if (backoffEnabled) 1 else 0)
        dest.writeInt(if (rescheduleForTriggers) 1 else 0)
        dest.writeInt(if (manualExecution) 1 else 0)
        dest.writeInt(if (consentRequired) 1 else 0)
    }

    override fun describeContents() = 0
}

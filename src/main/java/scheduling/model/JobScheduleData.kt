package scheduling.model

import c.e.b.e.schedule.Schedule

/**
 * A null schedule is carried through the converters by leaving out every schedule key.
 */
data class JobScheduleData(val id: Long, val name: String, val schedule: Schedule?) {

    /** The converters carry only the schedule's timing, so the stored schedule keeps its flags and the rest. */
    fun scheduleOver(stored: Schedule) = schedule?.let {
        stored.copy(initialDelayInMillis = it.initialDelayInMillis, repeatPeriodInMillis = it.repeatPeriodInMillis,
            repeatCount = it.repeatCount, lastSuccessfulExecutionTime = it.lastSuccessfulExecutionTime,
            scheduleExecutionTime = it.scheduleExecutionTime, currentExecutionCount = it.currentExecutionCount)
    } ?: stored
}

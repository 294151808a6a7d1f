/*
 * Converts JobScheduleData to a PersistableBundle and back, in the same layout as the Bundle
 * converter. A PersistableBundle can be kept by the system, so the job's id, name and timing can
 * outlive the process. map writes the schedule keys only for a non-null schedule, and mapBack
 * rebuilds a Schedule only when those keys are present.
 */
package app.events.maps

import android.annotation.TargetApi
import android.os.Build
import android.os.PersistableBundle
import app.metrics.maps.TwoWayMapper
import c.e.b.e.schedule.Schedule
import scheduling.model.JobScheduleData

/**
 * PersistableBundle exists from API 21. The annotation only tells lint that; it adds no runtime
 * check, so callers on older versions must not load this class.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PersistableJobScheduleConverter : TwoWayMapper<JobScheduleData, PersistableBundle> {

    /**
     * Keys and types match the Bundle
     * converter, and the put order has no effect.
     */
    override fun map(jobScheduleData: JobScheduleData): PersistableBundle = with(jobScheduleData) {
        // The local val lets the null check smart-cast the schedule for the puts below.
        val schedule = schedule
        PersistableBundle().apply {
            putLong(SDK_INTENT_EXTRA_PIPELINE_ID, id)
            putString(SDK_INTENT_EXTRA_PIPELINE_TASK, name)
            if (schedule != null) {
                putLong(KEY_INITIAL_DELAY_IN_MILLIS, schedule.initialDelayInMillis)
                putLong(KEY_REPEAT_PERIOD_IN_MILLIS, schedule.repeatPeriodInMillis)
                putLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME, schedule.lastSuccessfulExecutionTime)
                putInt(KEY_REPEAT_COUNT, schedule.repeatCount)
                putLong(KEY_SCHEDULE_EXECUTION_TIME, schedule.scheduleExecutionTime)
                putInt(KEY_CURRENT_EXECUTION_COUNT, schedule.currentExecutionCount)
            }
        }
    }

    /**
     * A missing id gives 0L and a
     * missing name gives "".
     */
    override fun mapBack(input: PersistableBundle): JobScheduleData = with(input) {
        // PersistableBundle.getLong returns 0L when the key is absent.
        val jobId = getLong(SDK_INTENT_EXTRA_PIPELINE_ID)
        val jobName = getString(SDK_INTENT_EXTRA_PIPELINE_TASK) ?: ""

        // The Schedule is restored only when the initial-delay key is present, which map
        // guarantees for every non-null schedule. Other missing keys fall back to 0.
        val jobSchedule = if (containsKey(KEY_INITIAL_DELAY_IN_MILLIS)) {
            // Counts are read with getInt to match the putInt calls in map. A Long getter on those
            // keys would fall back to its default.
            Schedule(
                initialDelayInMillis = getLong(KEY_INITIAL_DELAY_IN_MILLIS),
                repeatPeriodInMillis = getLong(KEY_REPEAT_PERIOD_IN_MILLIS),
                repeatCount = getInt(KEY_REPEAT_COUNT),
                lastSuccessfulExecutionTime = getLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME),
                scheduleExecutionTime = getLong(KEY_SCHEDULE_EXECUTION_TIME),
                currentExecutionCount = getInt(KEY_CURRENT_EXECUTION_COUNT)
            )
        } else null
        // A result built from a Bundle without schedule keys carries a null schedule.
        JobScheduleData(jobId, jobName, jobSchedule)
    }

    /**
     * These must keep the same strings as BundleJobScheduleConverter.
     */
    companion object {
        private const val SDK_INTENT_EXTRA_PIPELINE_ID = "com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"
        private const val SDK_INTENT_EXTRA_PIPELINE_TASK = "com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK"
        private const val KEY_INITIAL_DELAY_IN_MILLIS = "key_initial_delay"
        private const val KEY_REPEAT_PERIOD_IN_MILLIS = "key_repeat_period"
        private const val KEY_REPEAT_COUNT = "key_repeat_count"
        private const val KEY_LAST_SUCCESSFUL_EXECUTION_TIME = "key_last_successful_execution_time"
        private const val KEY_SCHEDULE_EXECUTION_TIME = "key_schedule_execution_time"
        private const val KEY_CURRENT_EXECUTION_COUNT = "key_current_execution_count"
    }
}

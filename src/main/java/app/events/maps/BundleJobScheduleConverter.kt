/*
 * Converts JobScheduleData to an Android Bundle and back, always writing the id and name and
 * writing the six Schedule fields only when a schedule is present. map and mapBack share the
 * companion's key constants, so a Bundle made by map comes back from mapBack with the same id,
 * name and schedule values. Time and period fields are stored with putLong and counts with putInt,
 * and mapBack reads each key with the getter of the same type.
 */
package app.events.maps

import android.os.Bundle
import app.metrics.maps.TwoWayMapper
import c.e.b.e.schedule.Schedule
import scheduling.model.JobScheduleData

class BundleJobScheduleConverter : TwoWayMapper<JobScheduleData, Bundle> {

    /**
     * A null schedule writes no schedule
     * keys at all, so the Bundle then holds only id and name.
     */
    override fun map(jobScheduleData: JobScheduleData): Bundle {
        with(jobScheduleData) {
            // Copying the property into a local val lets the null check below smart-cast it to a
            // non-null Schedule.
            val schedule = schedule
            return Bundle().apply {
                putLong(SDK_INTENT_EXTRA_PIPELINE_ID, id)
                putString(SDK_INTENT_EXTRA_PIPELINE_TASK, name)
                if (schedule != null) {
                    putLong(KEY_INITIAL_DELAY_IN_MILLIS, schedule.initialDelayInMillis)
                    putLong(KEY_REPEAT_PERIOD_IN_MILLIS, schedule.repeatPeriodInMillis)
                    putInt(KEY_REPEAT_COUNT, schedule.repeatCount)
                    putLong(
                        KEY_LAST_SUCCESSFUL_EXECUTION_TIME,
                        schedule.lastSuccessfulExecutionTime
                    )
                    putLong(KEY_SCHEDULE_EXECUTION_TIME, schedule.scheduleExecutionTime)
                    putInt(KEY_CURRENT_EXECUTION_COUNT, schedule.currentExecutionCount)
                }
            }
        }
    }

    override fun mapBack(input: Bundle): JobScheduleData {
        with(input) {
            // A Bundle without this key yields 0L.
            val jobId = getLong(SDK_INTENT_EXTRA_PIPELINE_ID)
            // getString returns null for a missing key, so the name falls back to an empty string.
            val jobName = getString(SDK_INTENT_EXTRA_PIPELINE_TASK) ?: ""

            // Only the initial-delay key decides whether a Schedule is rebuilt, since map
            // writes it together with all other schedule keys. Any schedule key that is still
            // absent reads as 0.
            val jobSchedule = if (containsKey(KEY_INITIAL_DELAY_IN_MILLIS)) {
                // Each getter matches the type map used for that key: Long for times and periods,
                // Int for the two counts.
                Schedule(
                    initialDelayInMillis = getLong(KEY_INITIAL_DELAY_IN_MILLIS),
                    repeatPeriodInMillis = getLong(KEY_REPEAT_PERIOD_IN_MILLIS),
                    repeatCount = getInt(KEY_REPEAT_COUNT),
                    lastSuccessfulExecutionTime = getLong(KEY_LAST_SUCCESSFUL_EXECUTION_TIME),
                    scheduleExecutionTime = getLong(KEY_SCHEDULE_EXECUTION_TIME),
                    currentExecutionCount = getInt(KEY_CURRENT_EXECUTION_COUNT)
                )
            } else null
            return JobScheduleData(jobId, jobName, jobSchedule)
        }
    }

    /**
     * These keys and their types match PersistableJobScheduleConverter. Renaming one after Bundles
     * have been written makes mapBack read 0 for the id and a null schedule from that older data.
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

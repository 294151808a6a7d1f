/*
 * Drives task execution through AlarmManager broadcasts. A retry sets a one-shot RTC alarm at the
 * schedule's execution time, and the broadcast carries the task's id, name and schedule as a
 * mapped Bundle extra. Starting and finishing a task both cancel that alarm. Every pending intent
 * has the same action and uses the hash of the task name as its request code, so the cancel calls
 * address the alarm that a retry set for that name.
 */
package app.execution.pipeline

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.device.SdkLog
import app.job.execution.Task
import app.job.execution.TaskExecutionCallback
import app.metrics.maps.TwoWayMapper
import scheduling.model.JobScheduleData

/**
 * Alarm manager implementation of the task execution callback
 */
class AlarmManagerExecutionPipeline(
    private val context: Context,
    private val alarmManager: AlarmManager,
    private val alarmManagerJobDataMapper: TwoWayMapper<JobScheduleData, Bundle>
) : TaskExecutionCallback {

    /**
     * Called before a task is started to be executed
     */
    override fun onTaskStarted(task: Task) {
        SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] stop")
        // Built with the same action and request code as a retry, so it refers to the alarm set
        // for this task name.
        val pendingIntent = createPendingIntent(task, shouldCancelPendingIntent = true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Called when a task has finished executing and now will end
     */
    override fun onTaskFinished(task: Task) {
        // Cancel existing pending execution
        SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] unschedule")
        val pendingIntent = createPendingIntent(task, shouldCancelPendingIntent = true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Called when task needs to be rescheduled to be executed
     */
    override fun onTaskRetry(task: Task, executionAttempts: Int, interruptPreviousJob: Boolean) {
        // Need to run the job again - set alarm
        val pendingIntent = createPendingIntent(task, shouldCancelPendingIntent = false)
        SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Add to alarm manager - $pendingIntent")

        val executionTime = task.schedule.scheduleExecutionTime
        // RTC reads executionTime as wall-clock milliseconds since the epoch and does not wake a
        // sleeping device.
        alarmManager.set(AlarmManager.RTC, executionTime, pendingIntent)
    }

    private fun createPendingIntent(task: Task, shouldCancelPendingIntent: Boolean): PendingIntent {
        val jobScheduleData = JobScheduleData(task.taskId, task.taskName, task.schedule)
        val alarmIntent = Intent(ALARM_PIPELINE_ACTION).apply {
            putExtra(
                SDK_INTENT_EXTRA_PIPELINE_DATA,
                alarmManagerJobDataMapper.map(jobScheduleData)
            )
        }
        // Cancel paths drop any existing matching intent, while retries keep it and update its
        // extras with the current schedule data.
        val flags = if (shouldCancelPendingIntent) PendingIntent.FLAG_CANCEL_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        // The request code comes only from the name's hash, so tasks with the same name share one
        // alarm and the task id plays no part in matching.
        return PendingIntent.getBroadcast(context, jobScheduleData.name.hashCode(), alarmIntent, flags)
    }

    private companion object {
        private const val TAG = "AlarmManagerExecutionPipeline"
        private const val ALARM_PIPELINE_ACTION = "com.opensignal.sdk.data.receiver.ALARM_PIPELINE"
        private const val SDK_INTENT_EXTRA_PIPELINE_DATA =
            "com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA"
    }
}

/*
 * Bridges JobScheduler and the SDK's task pipeline in both directions. The companion's schedule
 * turns an action into an immediate job whose extras carry the action's ordinal and a consent
 * flag. onStartJob reads these back, builds the runnable for the action and hands it to a single
 * background thread, keeping the job open. onTaskCompleted finishes a job whose parameters the
 * job-parameters repository holds under the completed task's id.
 */
package com.opensignal.sdk.data.task

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.device.Bootstrap
import app.device.SdkLog
import app.events.maps.PersistableJobScheduleConverter
import app.execution.pipeline.AddTaskJobRunnable
import app.execution.pipeline.EnableSdkRunnable
import app.execution.pipeline.FlushRunnable
import app.execution.pipeline.JobSchedulerStopRunnable
import app.execution.pipeline.DisableSdkRunnable
import app.execution.pipeline.SetConsentRunnable
import app.execution.pipeline.TaskActionSwitchMap
import app.job.execution.TaskCompletionCallback
import java.util.concurrent.Executors

/**
 * Runs the SDK's task actions as JobScheduler jobs. A job without an action is a task that the
 * JobScheduler pipeline scheduled, and is scheduled again; its job finishes when the task scheduler
 * reports that the task's run has completed.
 */
open class JobSchedulerTaskExecutorService : JobService(), TaskCompletionCallback {

    /**
     * Ordinals travel in the extras and set the job id, so reordering or inserting constants
     * changes which action a pending job runs.
     */
    enum class TaskAction {
        SCHEDULE_TASK, STOP_MONITORING, INITIALISE_TASKS, RESCHEDULE_TASKS, SET_CONSENT, ENABLE_SDK, DISABLE_SDK
    }

    /**
     * One thread, so runnables run one after another in the order their jobs started.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun onStartJob(parameters: JobParameters): Boolean {
        // Initialised first, since the job may be what starts the process.
        Bootstrap.initialise(application)
        val extras = parameters.extras
        // Extras without an action read as SCHEDULE_TASK, ordinal 0.
        val action = TaskAction.values()[extras.getInt(KEY_TASK_ACTION, TaskAction.SCHEDULE_TASK.ordinal)]
        SdkLog.debug(TAG, "Start job: $action")
        // The case numbers come from TaskActionSwitchMap's entry for the ordinal, not from the
        // ordinal itself.
        val runnable = when (TaskActionSwitchMap.taskActionMap[action.ordinal]) {
            1 -> {
                // The stored task keeps its id, so its schedule flow ends this job.
                val data = PersistableJobScheduleConverter().mapBack(extras)
                // Returning false ends the job at once when no stored task has that name.
                val task = Bootstrap.taskRepository.getScheduledTasks().firstOrNull { it.taskName == data.name }
                    ?: return false
                val schedule = data.scheduleOver(task.schedule)
                AddTaskJobRunnable(this, data.name, task.taskId, schedule, parameters, task.copy(schedule = schedule))
            }
            2 -> JobSchedulerStopRunnable(this, parameters)
            5 -> SetConsentRunnable(this, extras.getInt(KEY_CONSENT) != 0, parameters)
            6 -> EnableSdkRunnable(this, parameters)
            7 -> DisableSdkRunnable(this, parameters)
            else -> FlushRunnable(this, parameters)
        }
        executor.execute(runnable)
        // True keeps the job open while the runnable works on the executor thread.
        return true
    }

    /**
     * False: a job the system stops is not retried.
     */
    override fun onStopJob(parameters: JobParameters): Boolean = false

    /** The task scheduler passes the id of the task whose schedule flow ended. */
    override fun onTaskCompleted(taskId: Long) {
        // remove means a stored entry's job is finished at most once; an id with no stored
        // parameters does nothing.
        Bootstrap.jobParametersRepository.jobParameters.remove(taskId)?.let { jobFinished(it, false) }
    }

    companion object {
        const val TAG = "JobSchedulerTaskExecutorService"
        private const val KEY_TASK_ACTION = "com.opensignal.sdk.data.task.KEY_TASK_ACTION"
        private const val KEY_CONSENT = "com.opensignal.sdk.data.task.KEY_CONSENT"

        fun rescheduleTaskExecution(context: Context) = schedule(context, TaskAction.RESCHEDULE_TASKS, false)

        fun stopTaskExecution(context: Context) = schedule(context, TaskAction.STOP_MONITORING, false)

        /**
         * Only SET_CONSENT carries a real flag; the other actions always send 0.
         */
        fun startTaskExecution(context: Context, isEnabled: Boolean) = schedule(context, TaskAction.SET_CONSENT, isEnabled)

        private fun schedule(context: Context, action: TaskAction, consent: Boolean) {
            val extras = PersistableBundle().apply {
                putInt(KEY_TASK_ACTION, action.ordinal)
                putInt(KEY_CONSENT, if (consent) 1 else 0)
            }
            // One fixed id per action, so scheduling the same action again replaces its pending
            // job; for example, SET_CONSENT (ordinal 4) gets Int.MAX_VALUE - 4 = 2147483643. A
            // zero override deadline lets the job run without waiting for constraints.
            val jobInfo = JobInfo.Builder(Int.MAX_VALUE - action.ordinal,
                ComponentName(context, JobSchedulerTaskExecutorService::class.java))
                .setOverrideDeadline(0)
                .setExtras(extras)
                .build()
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)
        }
    }
}

/*
 * Drives task execution through Android's JobScheduler, using the task id converted to Int as the
 * job id. A retry builds a job for JobSchedulerService whose extras carry the task's id, name and
 * schedule. Starting and finishing a task both cancel that job id, so no pending run is left for
 * it.
 */
package app.execution.pipeline

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.PersistableBundle
import app.device.SdkLog
import app.job.execution.Task
import app.job.execution.TaskExecutionCallback
import app.metrics.maps.TwoWayMapper
import com.opensignal.sdk.data.task.JobSchedulerService
import scheduling.model.JobScheduleData

/**
 * Job Scheduler implementation of the task execution callback
 */
@TargetApi(LOLLIPOP)
class JobSchedulerExecutionPipeline(
    private val context: Context,
    private val jobScheduler: JobScheduler,
    private val jobSchedulerTaskMapper: TwoWayMapper<JobScheduleData, PersistableBundle>
) : TaskExecutionCallback {
    /**
     * Called before a task is started to be executed
     */
    override fun onTaskStarted(task: Task) {
        // Cancel existing pending execution
        jobScheduler.cancel(task.taskId.toInt())
    }

    /**
     * Called when a task has finished executing and now will end
     */
    override fun onTaskFinished(task: Task) {
        // The same toInt id as in onTaskRetry, so this cancels the job that a retry scheduled.
        jobScheduler.cancel(task.taskId.toInt())
    }

    /**
     * Called when task needs to be rescheduled to be executed
     */
    override fun onTaskRetry(task: Task, executionAttempts: Int, interruptPreviousJob: Boolean) {
        SdkLog.debug(TAG, "Start job scheduling")
        val serviceName = ComponentName(context, JobSchedulerService::class.java)
        val jobSchedulerData = JobScheduleData(
            id = task.taskId,
            name = task.taskName,
            schedule = task.schedule
        )
        val persistableBundle = jobSchedulerTaskMapper.map(jobSchedulerData)
        // toInt keeps only the low 32 bits of the Long id, so ids that differ only above those
        // bits map to the same job.
        val jobInfo = JobInfo.Builder(task.taskId.toInt(), serviceName).run {
            setMinimumLatency(task.schedule.getNextDelayOrPeriod())
            // A deadline one ms after the minimum latency pins the run to a narrow window; for
            // example, a 60000 ms delay gives a 60000 to 60001 ms window.
            setOverrideDeadline(task.schedule.getNextDelayOrPeriod() + 1)
            // Not persisted, so the job does not survive a reboot.
            setPersisted(false)
            setExtras(persistableBundle)
            build()
        }
        val scheduledJobResult = jobScheduler.schedule(jobInfo)
        SdkLog.debug(TAG, task.taskName + " scheduled with result : " + scheduledJobResult)
    }

    private companion object {
        private const val TAG = "JobSchedulerExecutionPipeline"
    }
}

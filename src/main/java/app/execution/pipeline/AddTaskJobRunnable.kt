/*
 * Runnable that registers a task with the JobScheduler executor service. It logs the task, stores
 * the job parameters under the task id, then starts the task's schedule flow with the service.
 */
package app.execution.pipeline

import android.app.job.JobParameters
import app.device.Bootstrap
import app.device.SdkLog
import app.job.execution.Task
import c.e.b.e.schedule.Schedule
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService

internal class AddTaskJobRunnable(
    private val service: JobSchedulerTaskExecutorService,
    private val taskName: String,
    private val taskId: Long,
    private val schedule: Schedule,
    private val jobParameters: JobParameters,
    private val task: Task
) : Runnable {
    override fun run() {
        SdkLog.debug(
            JobSchedulerTaskExecutorService.TAG,
            "Add task: $taskName with id: $taskId schedule: $schedule"
        )
        // Stored first, so the parameters are already keyed by task id when the schedule flow
        // begins.
        Bootstrap.jobParametersRepository.jobParameters[taskId] =
            jobParameters
        Bootstrap.taskScheduler.beginScheduleFlow(task, service)
    }
}

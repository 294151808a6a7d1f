/*
 * Runnable that reschedules the stored tasks and then tells the service the job is finished,
 * without asking for that job to be rescheduled.
 */
package app.execution.pipeline

import android.app.job.JobParameters
import app.device.Bootstrap
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService

internal class JobSchedulerStopRunnable(
    private val service: JobSchedulerTaskExecutorService,
    private val parameters: JobParameters
) : Runnable {
    override fun run() {
        Bootstrap.taskScheduler.rescheduleStoredTasks()
        service.jobFinished(parameters, false)
    }
}

/*
 * Job body: disables the SDK, then ends the JobScheduler job.
 */
package app.execution.pipeline

import android.app.job.JobParameters
import app.command.DisableSdkCommand
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService

internal class DisableSdkRunnable(
    private val service: JobSchedulerTaskExecutorService,
    private val parameters: JobParameters
) : Runnable {
    override fun run() {
        // The command runs to completion first; if it throws, jobFinished is never reached.
        DisableSdkCommand.run()
        // Marks the job done without rescheduling, after the SDK is disabled.
        service.jobFinished(parameters, false)
    }
}

/*
 * Job body: runs a flush, then ends the JobScheduler job.
 */
package app.execution.pipeline

import android.app.job.JobParameters
import app.command.FlushCommand
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService

internal class FlushRunnable(
    val service: JobSchedulerTaskExecutorService,
    val parameters: JobParameters
) : Runnable {
    override fun run() {
        // A new FlushCommand is built on every run; an exception from it skips jobFinished.
        FlushCommand().run()
        // Marks the job done without rescheduling, after the flush.
        service.jobFinished(parameters, false)
    }
}

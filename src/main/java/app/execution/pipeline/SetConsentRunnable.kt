/*
 * Job body that records the user's consent choice through the shared Bootstrap graph, then ends
 * the job.
 */
package app.execution.pipeline

import android.app.job.JobParameters
import app.device.Bootstrap
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService

internal class SetConsentRunnable(
    private val service: JobSchedulerTaskExecutorService,
    private val consentGiven: Boolean,
    private val parameters: JobParameters
) : Runnable {
    /**
     * Consent is stored first, then tasks are rescheduled only if the config is enabled.
     * jobFinished(false) asks JobScheduler not to retry this job.
     */
    override fun run() {
        Bootstrap.consentStorage.setUserConsent(consentGiven)
        if (Bootstrap.sdkConfigRepository.isEnabled) {
            // rescheduleAll runs on this job's thread, so jobFinished waits until it returns.
            Bootstrap.taskScheduler.rescheduleAll()
        }
        service.jobFinished(parameters, false)
    }
}

/*
 * Implemented by Task, which BaseJob.onStart installs as the job's callback. Completion may carry
 * no result.
 */
package app.job.core

import com.app.sdk.common.result.JobResult

/**
 * What a job tells its task: intermediate results, completion and errors, each with the job's name.
 */
interface JobCallback {
    fun onResult(jobName: String, result: JobResult)

    fun onJobComplete(jobName: String, result: JobResult?)

    fun onJobError(jobName: String, error: String)
}

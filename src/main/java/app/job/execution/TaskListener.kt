/*
 * Scheduler-side callbacks. Stop, complete and error pass the Task itself, while onResult passes
 * only the job name and the manual-execution flag.
 */
package app.job.execution

import com.app.sdk.common.result.JobResult

/**
 * What a task tells its scheduler.
 */
interface TaskListener {
    fun onResult(jobName: String, result: JobResult, manualExecution: Boolean)

    fun onStop(task: Task, name: String, reason: String)

    fun onComplete(task: Task, name: String, result: JobResult?)

    fun onError(task: Task, name: String, error: String)
}

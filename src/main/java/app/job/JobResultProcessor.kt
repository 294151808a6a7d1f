/*
 * Each event is forwarded to the binder registered at call time. When none is registered, the
 * event is dropped without error.
 */
package app.job

import app.binder.BinderRegistry
import com.app.sdk.common.result.JobResult

/**
 * Passes the scheduler's task events on to the registered result binder, when there is one.
 */
class JobResultProcessor(private val binderRegistry: BinderRegistry) {
    fun onStarted(taskName: String) {
        binderRegistry.getResultBinder()?.notifyJobStarted(taskName)
    }

    /**
     * Intermediate results go out as job success, keyed by the job's name rather than the task's.
     */
    fun onResult(jobName: String, result: JobResult) {
        binderRegistry.getResultBinder()?.notifyJobSuccess(jobName, result)
    }

    fun onFinished(taskName: String, result: JobResult) {
        binderRegistry.getResultBinder()?.notifyJobFinished(taskName, result)
    }

    fun onFailed(taskName: String, error: String) {
        binderRegistry.getResultBinder()?.notifyJobFailed(taskName, error)
    }
}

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

    fun onResult(id: String, result: JobResult) {
        binderRegistry.getResultBinder()?.notifyJobSuccess(id, result)
    }

    fun onFinished(name: String, result: JobResult) {
        binderRegistry.getResultBinder()?.notifyJobFinished(name, result)
    }

    fun onFailed(name: String, error: String) {
        binderRegistry.getResultBinder()?.notifyJobFailed(name, error)
    }
}

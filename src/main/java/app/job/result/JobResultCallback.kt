package app.job.result

import app.execution.pipeline.OnJobResultTestListener

/**
 * Receives the events of running jobs and passes them to its listeners.
 */
interface JobResultCallback<T> {
    fun notifyJobStarted(jobId: String)

    fun notifyJobSuccess(id: String, result: T)

    fun notifyJobFinished(jobId: String, result: T)

    fun notifyJobFailed(jobId: String, error: String)

    fun addListener(listener: OnJobResultTestListener?)

    fun removeListener(listener: OnJobResultTestListener?)
}

/*
 * Reports job events to listeners: a start, a success with a T result keyed by job name, a finish
 * with a T result, or a failure with error text.
 */
package app.job.result

import app.execution.pipeline.OnJobResultTestListener

/**
 * Receives the events of running jobs and passes them to its listeners.
 */
interface JobResultCallback<T> {
    fun notifyJobStarted(taskName: String)

    fun notifyJobSuccess(jobName: String, result: T)

    fun notifyJobFinished(taskName: String, result: T)

    fun notifyJobFailed(taskName: String, error: String)

    fun addListener(listener: OnJobResultTestListener?)

    fun removeListener(listener: OnJobResultTestListener?)
}

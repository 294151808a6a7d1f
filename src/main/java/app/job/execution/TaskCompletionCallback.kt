/*
 * A one-method callback keyed by the task's id rather than the task object.
 */
package app.job.execution

/**
 * Receives the id of a task whose run has completed.
 */
interface TaskCompletionCallback {
    fun onTaskCompleted(taskId: Long)
}

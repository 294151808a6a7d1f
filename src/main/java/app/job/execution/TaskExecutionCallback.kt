/*
 * Receives a task's start, each retry with its attempt count, and finish.
 */
package app.job.execution

interface TaskExecutionCallback {
    fun onTaskStarted(task: Task)

    fun onTaskRetry(task: Task, executionAttempts: Int, interruptPreviousJob: Boolean = false)

    fun onTaskFinished(task: Task)
}

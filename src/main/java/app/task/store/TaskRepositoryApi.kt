/*
 * Declares a check for whether a task is running, and a flush operation.
 */
package app.task.store

import app.job.execution.Task

interface TaskRepositoryApi {
    fun isTaskRunning(task: Task): Boolean

    fun flush()
}

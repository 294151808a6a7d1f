/*
 * Sends task lifecycle events to two pipelines: enqueue reports a task as started to the short
 * pipeline and then to the long one, and remove reports it as finished in that same order.
 */
package app.job.execution

import app.device.SdkLog
import app.task.store.TaskRepositoryApi

class TaskExecutor(val shortPipeline: TaskExecutionCallback, val longPipeline: TaskExecutionCallback, val executionChecker: ExecutionChecker, val taskRepository: TaskRepositoryApi) {

    init {
        SdkLog.debug("TaskExecutor", "Using ${longPipeline.javaClass.simpleName} for the long pipeline")
    }

    internal fun enqueue(task: Task) {
        shortPipeline.onTaskStarted(task)
        longPipeline.onTaskStarted(task)
    }

    internal fun remove(task: Task) {
        shortPipeline.onTaskFinished(task)
        longPipeline.onTaskFinished(task)
    }

}

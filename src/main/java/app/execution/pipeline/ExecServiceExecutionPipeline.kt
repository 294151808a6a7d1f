/*
 * Runs tasks on an ExecutorService and tracks one Future per task name. A retry submits a pipeline
 * item that sleeps, marks the task STARTED, notifies the listener and then runs each job in order.
 * Starting a task stops it if it is running and cancels its pending future, while finishing a task
 * only forgets the future. All map access is synchronized on the map itself.
 */
package app.execution.pipeline

import app.config.BuildConfig
import app.device.SdkLog
import app.job.JobType
import app.job.execution.Task
import app.job.execution.TaskExecutionCallback
import app.job.execution.TaskScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * ExecutorService implementation of the task execution callback
 */
class ExecServiceExecutionPipeline(private val executorService: ExecutorService) : TaskExecutionCallback {

    /**
     * Keyed by task name, so a second retry for the same name replaces the tracked Future without
     * cancelling the earlier one.
     */
    private val pipelineItems = HashMap<String, Future<*>>()

    /**
     * Called before a task is started to be executed
     */
    override fun onTaskStarted(task: Task) {
        SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Cancel task with state - ${task.state}")
        if (task.state == Task.State.STARTED) {
            SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Stopping job")
            task.stop()
        } else {
            SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Not started. Ignore")
        }

        // Cancel and drop the pending future of this task
        synchronized(pipelineItems) {
            // cancel(true) interrupts the worker thread if the item is already running, which can
            // end its sleep with InterruptedException.
            pipelineItems[task.taskName]?.cancel(true)
            pipelineItems.remove(task.taskName)
        }
    }

    /**
     * Called when a task has finished executing and now will end
     */
    override fun onTaskFinished(task: Task) {
        synchronized(pipelineItems) {
            pipelineItems.remove(task.taskName)
        }
    }

    /**
     * Called when task needs to be rescheduled to be executed
     */
    override fun onTaskRetry(task: Task, executionAttempts: Int, interruptPreviousJob: Boolean) {
        synchronized(pipelineItems) {
            // Zero attempts marks a first run, which waits the initial delay; later attempts wait
            // the repeat period.
            val useDelayForWait = executionAttempts == 0
            pipelineItems[task.taskName] =
                executorService.submit(ExecutorPipelineItem(task, useDelayForWait, interruptPreviousJob))
        }
    }

    private companion object {
        private const val TAG = "ExecServiceExecPipeline"
    }

    /**
     * Pipeline item for the ExecService pipeline
     */
    private class ExecutorPipelineItem(
        private val task: Task,
        private val useDelayForWait: Boolean,
        private val shouldInterrupt: Boolean
    ) : Runnable {
        override fun run() {
            SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Run with schedule: " + task.schedule)
            // Example: with an initial delay of 5000 and a period of 60000, a first run sleeps
            // 5000 ms, a later retry 60000 ms, and an interrupting retry 0 ms.
            val waitTimeInMs: Long = if (shouldInterrupt) {
                0L
            } else if (useDelayForWait) {
                task.schedule.initialDelayInMillis
            } else {
                task.schedule.repeatPeriodInMillis
            }

            SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Wait for delay: $waitTimeInMs")
            // An interrupt here throws outside the try below, so run ends with its Future failed
            // and the task state unchanged.
            Thread.sleep(waitTimeInMs)
            // Stops a second item from running a task that is already STARTED.
            if (task.state == Task.State.STARTED) {
                SdkLog.warn("Task", "[${task.taskName}:${task.taskId}] Cannot start jobs that have already started")
                return
            } else {
                task.state = Task.State.STARTED
            }

            // The cast needs the listener to be a TaskScheduler; any other listener type throws
            // ClassCastException.
            val taskListener = task.taskListener
            taskListener?.let {
                (taskListener as TaskScheduler).onTaskStarted(task.taskName)
            }
            if (BuildConfig.DEBUG && task.taskListener == null) {
                SdkLog.debug("Task", "[${task.taskName}:${task.taskId}] task listener is null in onStart")
            }
            // Every job gets onStart before any job executes.
            task.jobs.forEach { job ->
                job.onStart(task)
            }

            try {
                // Results are saved just before the job named SEND_RESULTS executes, after every
                // job ahead of it in the list has run.
                task.jobs.forEach { job ->
                    if (job.name == JobType.SEND_RESULTS.name) {
                        task.saveResults()
                    }
                    job.execute(task.taskId, task.taskName, task.dataEndpoint)
                }
            } catch (e: InterruptedException) {
                // An interrupted run stops the task, so its listener takes it off the running list.
                task.stop()
            }
        }

        private companion object {
            private const val TAG = "ExecServiceExecPipeline"
        }
    }
}

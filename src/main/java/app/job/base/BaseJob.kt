/*
 * Base lifecycle for jobs. onStart links the task as callback and resets the status to READY. run
 * records the task's identifiers and marks STARTED. stop marks STOPPED and, through onStop and
 * onCancel, drops the callback. Subclasses hook in by overriding run, onStop or onCancel.
 */
package app.job.base

import app.job.core.JobCallback
import app.job.execution.Task
import app.task.store.DeviceBootTimeTracker
import java.util.concurrent.atomic.AtomicLong

/**
 * One job of a task. The task is its callback once onStart has run; execute and run both start it
 * with the task's id, name and data endpoint.
 */
abstract class BaseJob(val dateTimeRepository: DeviceBootTimeTracker) {

    enum class JobStatus {
        READY,
        STARTED,
        STOPPED,
        FINISHED,
        ERROR
    }

    /**
     * Unique within the process and rising with time; results carry it as their id.
     */
    val id: Long = ids.incrementAndGet()

    /**
     * Every job overrides one of the two names, the other reads it.
     */
    open val name: String
        get() = jobName
    open val jobName: String
        get() = name

    var taskId: Long = -1
    var taskName: String = ""
    var dataEndpoint: String = ""
    var status: JobStatus = JobStatus.READY
    var callback: JobCallback? = null

    fun onStart(task: Task) {
        callback = task
        status = JobStatus.READY
    }

    open fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        // A null endpoint becomes an empty string, so run and dataEndpoint never see null.
        run(taskId, taskName, dataEndpoint ?: "")
    }

    open fun run(taskId: Long, taskName: String, dataEndpoint: String) {
        this.taskId = taskId
        this.taskName = taskName
        this.dataEndpoint = dataEndpoint
        status = JobStatus.STARTED
    }

    fun stop() {
        status = JobStatus.STOPPED
        // The status is set before onStop, so overrides already see STOPPED.
        onStop()
    }

    open fun onStop() {
        onCancel()
    }

    open fun onCancel() {
        callback = null
    }

    private companion object {
        /**
         * Shared by all jobs in the process and seeded from the clock on first use. With a seed S,
         * jobs get S+1, S+2 and so on.
         */
        val ids = AtomicLong(System.currentTimeMillis())
    }
}

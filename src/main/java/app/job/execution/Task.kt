/*
 * Groups a task's jobs and acts as their JobCallback, tracking a lifecycle State and collecting
 * the results they report. Jobs drive the flow: onResult forwards each result to the listener,
 * onJobComplete gathers results and completes the task once every job is FINISHED, and onJobError
 * marks the task ERROR and then stops it. Completion and, when savePartialJobsResults is set,
 * errors persist the gathered results through the repository. stop only acts from STARTED or
 * ERROR, halting every job and telling the listener.
 */
package app.job.execution

import app.config.BuildConfig
import app.device.SdkLog
import app.job.JobType
import app.job.base.BaseJob
import app.job.core.JobCallback
import com.app.sdk.common.result.JobResult
import c.e.b.e.schedule.Schedule
import app.task.store.JobResultRepository
import app.task.store.JobResultRepositoryApi
import app.trigger.Trigger

data class Task(val taskId: Long, val taskName: String, val dataEndpoint: String? = null, val executeTriggers: List<Trigger> = arrayListOf(), val interruptionTriggers: List<Trigger> = arrayListOf(), val schedule: Schedule, val jobs: List<BaseJob>, val jobResultRepository: JobResultRepositoryApi, val initialState: State = State.READY, val savePartialJobsResults: Boolean = false) : JobCallback {

    /**
     * Starts at initialState; this class only moves it to WAITING_FOR_TRIGGERS, STOPPED,
     * COMPLETED, UNSCHEDULED or ERROR, never to STARTED.
     */
    var state: State = initialState

    var taskListener: TaskListener? = null
    /**
     * Holds the non-null results passed to onJobComplete until a SEND_RESULTS job completes, which
     * empties it.
     */
    val jobResults = ArrayList<JobResult>()

    enum class State {
        WAITING_FOR_TRIGGERS,
        READY,
        STARTED,
        COMPLETED,
        STOPPED,
        /**
         * If the task has been unscheduled, it is set to UNSCHEDULED
         */
        UNSCHEDULED,
        ERROR
    }

    override fun onResult(jobName: String, result: JobResult) {
        SdkLog.debug("Task", "[$taskName:$jobName] Result job", result.toString())
        // Also passes the schedule's manualExecution flag so the listener can tell a manual run
        // from a scheduled one.
        taskListener?.onResult(jobName, result, schedule.manualExecution)
        if (BuildConfig.DEBUG && taskListener == null) {
            SdkLog.debug("Task", "[$taskName:$jobName] task listener is null in onResult")
        }
    }

    internal fun waitForTriggers() {
        state = State.WAITING_FOR_TRIGGERS
    }

    internal fun saveResults() {
        // Results whose resultType equals the SEND_RESULTS name are skipped; every other result is
        // inserted in the order it arrived.
        jobResults.filter { it.resultType != JobType.SEND_RESULTS.name }.forEach { (jobResultRepository as JobResultRepository).insert(it) }
    }

    internal fun stop() {
        // Only stop if it has been started; a job's error (ERROR) stops the task's other jobs too
        if (state != State.STARTED && state != State.ERROR) {
            SdkLog.debug("Task", "[$taskName:$taskId] Not started. Ignore")
            return
        }
        // The state changes before the jobs are stopped, so any job callback raised during the
        // stop sees STOPPED.
        state = State.STOPPED
        jobs.forEach { it.stop() }
        if (BuildConfig.DEBUG && taskListener == null) {
            SdkLog.debug("Task", "[$taskName:$taskId] task listener is null in onStop")
        }
        taskListener?.onStop(this, taskName, "Task Interrupted")
    }

    /**
     * Callback from a job, indicating that it has completed
     */
    override fun onJobComplete(jobName: String, result: JobResult?) {
        SdkLog.debug("Task", "[$taskName:$jobName] Job complete")
        if (result != null) {
            jobResults.add(result)
        }
        // Clearing runs after the add, so the SEND_RESULTS job's own result is dropped as well;
        // with A, B and then S reported, the list goes from [A, B, S] to [].
        if (jobName == JobType.SEND_RESULTS.name) {
            jobResults.clear()
        }
        // Completion needs every job FINISHED and a task that is not unscheduled; a last job
        // without a result (VALID_LOCATION) completes it too. Otherwise nothing is saved and no
        // listener is told.
        if (jobs.all { it.status == BaseJob.JobStatus.FINISHED } && state != State.UNSCHEDULED) {
            SdkLog.debug("Task", "[$taskName:$taskId] Add results to repository: $jobResults")
            saveResults()
            state = State.COMPLETED
            if (BuildConfig.DEBUG && taskListener == null) {
                SdkLog.debug("Task", "[$taskName:$taskId] task listener is null in onComplete")
            }
            // Passes only the last completing job's result, which may be null.
            taskListener?.onComplete(this, taskName, result)
        }
    }

    internal fun unschedule() {
        state = State.UNSCHEDULED
    }

    override fun onJobError(jobName: String, error: String) {
        SdkLog.debug("Task", "[$taskName:$jobName] Error on job")
        // Setting ERROR first lets the guard in stop() pass, so the listener gets onError before
        // onStop.
        state = State.ERROR
        if (BuildConfig.DEBUG && taskListener == null) {
            SdkLog.debug("Task", "[$taskName:$jobName] task listener is null in onError")
        }
        taskListener?.onError(this, taskName, error)
        if (savePartialJobsResults) {
            saveResults()
        }
        stop()
    }
}

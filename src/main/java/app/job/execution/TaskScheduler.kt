/*
 * Moves stored tasks between scheduled, running and waiting-for-trigger states, deciding for each
 * one whether it runs now, runs later or waits. The entry points scheduleTasks, rescheduleAll,
 * rescheduleStoredTasks and checkTriggers all lead into beginScheduleFlow. That method stores the
 * task, registers its triggers subject to consent, and asks the execution checker for a state that
 * picks a pipeline. Tasks started by executeImmediately or executeLater carry this scheduler as
 * their listener, so stop, complete and error events come back here. completeTask then clears the
 * running entry and, when the repeat rules allow, stores a fresh copy with new jobs and schedules
 * it again. One lock serializes scheduling, and a separate lock guards the completion callbacks,
 * which are kept per task name.
 */
package app.job.execution

import app.config.BuildConfig
import app.device.SdkLog
import app.execution.pipeline.TaskFactory
import app.job.base.BaseJob
import app.job.JobResultProcessor
import c.e.b.e.schedule.Schedule
import c.e.b.e.schedule.ScheduleTypes
import app.task.store.Cancelable
import app.task.store.DeviceBootTimeTracker
import app.task.store.TaskRepository
import app.task.store.TaskRepositoryApi
import app.trigger.TriggerChecker
import app.trigger.TriggerDataSource
import com.app.sdk.common.result.JobResult
import app.trigger.TriggerRegistry
import app.trigger.TriggerSlot

/**
 * Receives task lifecycle events and trigger checks; triggerMonitor is used only in init, to
 * install this scheduler as its listener, and is not kept as a field.
 */
class TaskScheduler(
    private val taskExecutor: TaskExecutor,
    private val taskRepository: TaskRepositoryApi,
    private val executionChecker: ExecutionChecker,
    private val triggerChecker: TriggerChecker,
    private val triggerRegistry: TriggerRegistry,
    triggerMonitor: TriggerSlot,
    scheduleMonitor: ScheduleTypes,
    private val jobResultProcessor: JobResultProcessor,
    private val taskFactory: TaskFactory,
    private val dateTimeRepository: DeviceBootTimeTracker,
    private val privacyRepository: Cancelable
) : TaskListener, TriggerSlot.TriggerListener, ScheduleTypes.Marker {

    /**
     * Keyed by task name, so registering a second callback for the same name replaces the first;
     * completeTask invokes the callback once and removes it.
     */
    private val callbacks = HashMap<String, TaskCompletionCallback>()
    /**
     * JVM monitors are reentrant, so methods that hold this lock can call beginScheduleFlow, which
     * takes it again, without deadlocking.
     */
    private val lock = Any()

    init {
        // After this assignment, trigger checks from the slot arrive in checkTriggers.
        triggerMonitor.listener = this
        triggerRegistry.unregisterInitialTriggers()
    }

    /**
     * Interruption runs first, so tasks the trigger checker wants stopped are dealt with before
     * the stored tasks are evaluated again through the schedule flow.
     */
    override fun checkTriggers(dataSource: TriggerDataSource) {
        synchronized(lock) {
            SdkLog.debug(
                TaskScheduler.TAG,
                "Checking triggers against " + dataSource.javaClass.simpleName
            )
            interruptRunningTasks()
            rescheduleStoredTasks()
        }
    }

    fun onTaskStarted(taskName: String) {
        jobResultProcessor.onStarted(taskName)
    }

    /**
     * The manualExecution flag is not used here; every result is forwarded unchanged.
     */
    override fun onResult(jobName: String, result: JobResult, manualExecution: Boolean) {
        jobResultProcessor.onResult(jobName, result)
    }

    /**
     * A stopped task leaves the running list, so the next trigger check can schedule it again.
     */
    override fun onStop(task: Task, name: String, reason: String) {
        SdkLog.debug(TAG, "[" + name + ":" + task.taskId + "] Stopped: " + reason)
        (taskRepository as TaskRepository).removeRunningTask(task)
        taskExecutor.remove(task)
    }

    /**
     * A null result skips the finished notification, but the task still completes with reschedule
     * set to true.
     */
    override fun onComplete(task: Task, name: String, result: JobResult?) {
        result?.let { jobResultProcessor.onFinished(name, it) }
        completeTask(task, true)
    }

    /**
     * A failed run counts as a run: the task is scheduled again after its repeat period.
     */
    override fun onError(task: Task, name: String, error: String) {
        jobResultProcessor.onFailed(name, error)
        completeTask(task, true)
    }

    /**
     * Sets the execution time to now plus the initial delay; for example, with now at 1000 and a
     * delay of 500 the time becomes 1500. The incoming task is left as is, and only the copy
     * enters the schedule flow. Because reschedule stays false, that flow adds the copy only if no
     * task with the same name is stored yet.
     */
    fun scheduleConfigTask(task: Task) {
        SdkLog.debug(
            TaskScheduler.TAG,
            "[" + task.taskName + ":" + task.taskId + "] Schedule new config task"
        )
        val schedule: Schedule = task.schedule
        val initialMillis: Long = schedule.initialDelayInMillis
        val scheduleTime: Long =
            dateTimeRepository.currentTime() + initialMillis
        val updated: Task = task.copy(
            schedule = schedule.copy(scheduleExecutionTime = scheduleTime)
        )
        SdkLog.debug(
            TaskScheduler.TAG,
            "[" + updated.taskName + ":" + updated.taskId + "] Schedule pre configured task"
        )
        beginScheduleFlow(updated)
    }

    /**
     * The repository swaps the original for the stamped copy, so callers must continue with the
     * returned task rather than the one passed in.
     */
    fun createPendingCopy(task: Task): Task {
        val currentTime: Long = dateTimeRepository.currentTime()
        val updated: Task = task.copy(
            schedule = task.schedule.copy(startingExecutionTime = currentTime)
        )
        (taskRepository as TaskRepository).replaceTask(task, updated)
        return updated
    }

    /**
     * This method takes no lock. Running tasks are unscheduled, passed to enqueue, removed from
     * the executor and dropped from the running list. Scheduled tasks get the same first three
     * steps but stay in the stored list. All triggers are cleared at the end.
     */
    fun stopMonitoring() {
        SdkLog.debug(
            TaskScheduler.TAG,
            "Stop all monitoring"
        )
        val runningTasks: List<Task> =
            (taskRepository as TaskRepository).getRunningTasks()
        for (task in runningTasks) {
            task.unschedule()
            taskExecutor.enqueue(task)
            taskExecutor.remove(task)
            (taskRepository as TaskRepository).removeRunningTask(task)
        }
        val scheduledTasks: List<Task> =
            (taskRepository as TaskRepository).getScheduledTasks()
        for (task in scheduledTasks) {
            task.unschedule()
            taskExecutor.enqueue(task)
            taskExecutor.remove(task)
        }
        triggerRegistry.clearTriggers()
    }

    /**
     * Passes reschedule as true, so every stored task is re-added and has its triggers registered
     * even though it is already stored. Unlike rescheduleStoredTasks, manual tasks are not skipped
     * here.
     */
    fun rescheduleAll() {
        synchronized(lock) {
            val scheduledTasks: List<Task> =
                (taskRepository as TaskRepository).getScheduledTasks()
            SdkLog.debug(
                TaskScheduler.TAG, scheduledTasks.size
                    .toString() + " Tasks to re-schedule"
            )
            for (task in scheduledTasks) {
                SdkLog.debug(
                    TaskScheduler.TAG,
                    "[" + task.taskName + ":" + task.taskId + "] Re-schedule"
                )
                beginScheduleFlow(task, null, true)
            }
        }
    }

    fun scheduleTasks(tasks: List<Task>) {
        synchronized(lock) {
            // The snapshot is taken once, before the loop, so two tasks with the same name in the
            // input list are not matched against each other.
            val scheduledTasks: List<Task> =
                (taskRepository as TaskRepository).getScheduledTasks()
            for (task in tasks) {
                SdkLog.debug(
                    TaskScheduler.TAG,
                    "[" + task.taskName + ":" + task.taskId + "] Checking if present"
                )
                val storedTask: Task? = scheduledTasks
                    .firstOrNull { t -> t.taskName == task.taskName }
                // Matching is by name only; a stored match is updated in place and is not run
                // through the schedule flow.
                if (storedTask != null) {
                    SdkLog.debug(
                        TaskScheduler.TAG,
                        "[" + task.taskName + ":" + task.taskId + "] Update existing pre-configured task"
                    )
                    updateExistingTask(task, storedTask)
                } else if (!task.schedule.manualExecution) {
                    scheduleConfigTask(task)
                } else {
                    SdkLog.debug(
                        TaskScheduler.TAG,
                        "[" + task.taskName + ":" + task.taskId + "] Ignoring manual execution task"
                    )
                }
            }
        }
    }

    /**
     * Only tasks the trigger checker flags are touched; tasks it does not flag keep running
     * untouched.
     */
    fun interruptRunningTasks() {
        val runningTasks: List<Task> =
            (taskRepository as TaskRepository).getRunningTasks()
        SdkLog.debug(
            TaskScheduler.TAG, runningTasks.size
                .toString() + " running tasks found"
        )
        for (task in runningTasks) {
            if (triggerChecker.shouldInterrupt(task)) {
                SdkLog.warn(
                    TaskScheduler.TAG,
                    "[" + task.taskName + ":" + task.taskId + "] Interrupted"
                )
                // The listener is attached only around the enqueue call, so callbacks the executor
                // raises during that call reach onStop here. It is detached again right after.
                task.taskListener = this
                SdkLog.debug(
                    TaskScheduler.TAG,
                    "[" + task.taskName + ":" + task.taskId + "] Stop"
                )
                taskExecutor.enqueue(task)
                task.taskListener = null
            }
        }
    }

    /**
     * reschedule defaults to false; onComplete and onError pass true, so only those paths advance
     * the time and the execution count.
     */
    fun completeTask(task: Task, reschedule: Boolean = false) {
        var updated: Task = task
        (taskRepository as TaskRepository).removeRunningTask(updated)
        taskExecutor.remove(updated)
        val executeCount: Int =
            (taskRepository as TaskRepository).getExecuteCount(updated)
        // Example: with repeatCount 3 and an execute count of 2, 3 > 2 gives true; with an execute
        // count of 3 it gives false; with repeatCount -1 or rescheduleForTriggers set it is always
        // true.
        var reExecute: Boolean
        // Re-execution needs a non-negative execute count and a task that was not unscheduled.
        if ((executeCount > -1) && (updated.state !== Task.State.UNSCHEDULED)) {
            val schedule: Schedule = updated.schedule
            // A repeat count of -1 repeats without limit, 0 never repeats
            reExecute = if ((schedule.repeatCount == -1)
                || schedule.rescheduleForTriggers
            ) true else (schedule.repeatCount != 0) && ((schedule
                .repeatCount
                    > executeCount))
        } else {
            reExecute = false
        }
        if (reExecute) {
            // Without reschedule, the task still gets fresh jobs below and is scheduled again, but
            // its time and execution count stay as they were.
            if (reschedule) {
                val currentTime: Long = dateTimeRepository.currentTime()
                val schedule: Schedule = updated.schedule
                // Example: with the current time at 10000 and a repeat period of 60000, the next
                // execution time is 70000, and the count becomes the execute count plus 1.
                val nextTimeInMillis: Long = currentTime + schedule.repeatPeriodInMillis
                val updatedSchedule: Schedule = schedule.copy(
                    lastSuccessfulExecutionTime = currentTime,
                    scheduleExecutionTime = nextTimeInMillis,
                    currentExecutionCount = executeCount + 1
                )
                // The new taskId is taken from the clock, so each rescheduled run gets a different
                // id from the one that just finished.
                updated = updated.copy(
                    taskId = dateTimeRepository.currentTime(),
                    schedule = updatedSchedule
                )
                SdkLog.debug(
                    TaskScheduler.TAG,
                    "[" + updated.taskName + ":" + updated.taskId + "] "
                            + "Update new task. Time " + updated.schedule.scheduleExecutionTime
                )
                (taskRepository as TaskRepository).replaceTask(task, updated)
                // The logged difference compares the new execution time with the time of the run
                // that just finished.
                if (BuildConfig.DEBUG) {
                    val diff: Long = updated.schedule.scheduleExecutionTime -
                            task.schedule.scheduleExecutionTime
                    SdkLog.debug(
                        TaskScheduler.TAG, "[" + updated.taskName
                                + ":" + updated.taskId + "] Re-schedule " + diff + " millis later"
                    )
                }
            }
            // Detaches the finished task so that later events from it no longer reach this
            // scheduler.
            task.taskListener = null
            // A second id is taken from the factory's clock. The stored copy is then replaced once
            // more, by a version that carries this id and the rebuilt jobs.
            val newTaskId: Long = taskFactory.dateTimeRepository
                .currentTime()
            val jobs: List<BaseJob> = updated.jobs
            val newJobs: MutableList<BaseJob> = ArrayList(jobs.size)
            // Jobs are rebuilt from their names, so the next run starts from new job instances
            // rather than reusing the ones that just ran.
            for (job in jobs) {
                newJobs.add(taskFactory.jobFactory.createJob(job.name))
            }
            val newTask: Task = updated.copy(
                taskId = newTaskId,
                jobs = newJobs
            )
            (taskRepository as TaskRepository).replaceTask(updated, newTask)
            // Trigger-driven tasks end in the waiting state without entering the schedule flow.
            // The return also skips the callback block at the end, so on this path a registered
            // callback for the name is neither invoked nor removed.
            if (newTask.schedule.rescheduleForTriggers) {
                val resetTask: Task = newTask.copy()
                resetTask.waitForTriggers()
                (taskRepository as TaskRepository).replaceTask(newTask, resetTask)
                return
            }
            // The reschedule flag is passed through; when it is true, the schedule flow re-adds
            // the stored task and registers its triggers again.
            beginScheduleFlow(newTask, null, reschedule)
        } else {
            // Only tasks that will not repeat reach this branch. Those named with the "custom"
            // prefix are enqueued, dropped from the stored list and have their triggers
            // unregistered; any other task stays stored.
            if (task.taskName.startsWith("custom")) {
                taskExecutor.enqueue(task)
                (taskRepository as TaskRepository)
                    .removeScheduledTask(task)
                triggerRegistry.unregisterTask(task)
            }
        }
        // The callback receives the id of the task that finished, not the id of a rescheduled
        // copy.
        synchronized(callbacks) {
            val callback = callbacks[task.taskName]
            callback?.onTaskCompleted(task.taskId)
            callbacks.remove(task.taskName)
        }
    }

    /**
     * A task that is already running is ignored entirely, and in that case its completion callback
     * is not registered. Otherwise the task is stored and its triggers are registered when no task
     * with its name exists or when reschedule is true. The execution state is then computed in
     * both cases.
     */
    fun beginScheduleFlow(
        task: Task,
        completionCallback: TaskCompletionCallback? = null,
        reschedule: Boolean = false
    ) {
        synchronized(lock) {
            SdkLog.debug(
                TaskScheduler.TAG, "[" + task.taskName + ":" + task.taskId +
                        "] Begin schedule flow"
            )
            // The running check goes through the execution checker's repository, not the one held
            // by this scheduler.
            if (executionChecker.taskRepository
                    .isTaskRunning(task)
            ) {
                SdkLog.warn(
                    TaskScheduler.TAG, "[" + task.taskName + ":" + task.taskId +
                            "] Is running. Ignore task."
                )
            } else {
                registerCallback(task, completionCallback)
                if (((taskRepository as TaskRepository)
                        .findTaskByName(task) == null) || reschedule
                ) {
                    SdkLog.debug(
                        TaskScheduler.TAG, "[" + task.taskName +
                                ":" + task.taskId + "] Add task"
                    )
                    (taskRepository as TaskRepository).addOrReplaceTask(task)
                    var registerTriggers: Boolean = !task.schedule.consentRequired
                    // Triggers are registered when the schedule needs no consent or the user has
                    // consented.
                    registerTriggers = (registerTriggers || privacyRepository
                        .hasUserConsented())
                    SdkLog.debug(
                        TaskScheduler.TAG, "[" + task.taskName + ":" +
                                task.taskId + "] " + "Register triggers: " + registerTriggers
                    )
                    if (registerTriggers) {
                        SdkLog.debug(
                            TaskScheduler.TAG, "[" + task.taskName + ":" +
                                    task.taskId + "] Add triggers"
                        )
                        triggerRegistry.registerTask(task)
                    } else {
                        SdkLog.debug(
                            TaskScheduler.TAG, "[" + task.taskName + ":" +
                                    task.taskId + "] Don't register triggers"
                        )
                    }
                }
                SdkLog.debug(
                    TaskScheduler.TAG, "[" + task.taskName + ":" +
                            task.taskId + "] Before execution state"
                )
                // The state is computed even when the task was not added above, so a stored task
                // can still be started from here.
                val executionState: ExecutionState = executionChecker
                    .getExecutionState(task, reschedule)
                SdkLog.debug(
                    TaskScheduler.TAG, "[" + task.taskName + ":" +
                            task.taskId + "] Execution state: " + executionState
                )
                when (executionState) {
                    ExecutionState.WAITING_FOR_TRIGGERS -> {
                        // The waiting state is set on a copy, and that copy replaces the stored
                        // task; the task passed in is not changed.
                        val waitingForTriggersTask: Task = task.copy()
                        waitingForTriggersTask.waitForTriggers()
                        (taskRepository as TaskRepository)
                            .replaceTask(task, waitingForTriggersTask)
                    }

                    // A missing consent, like DO_NOTHING, leaves the task stored as it is until a
                    // later check.
                    ExecutionState.DO_NOT_HAVE_CONSENT -> {}
                    ExecutionState.DO_NOTHING -> {}
                    ExecutionState.EXECUTE_IMMEDIATELY -> executeImmediately(task, false)
                    ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> executeImmediately(
                        task,
                        true
                    )

                    // EXECUTE_LATER and SCHEDULE take the same path.
                    ExecutionState.EXECUTE_LATER -> executeLater(task)
                    ExecutionState.SCHEDULE -> executeLater(task)
                }
            }
        }
    }

    /**
     * Only called for a stored task with the same name. It neither registers triggers nor starts
     * anything; it only replaces the stored copy.
     */
    fun updateExistingTask(task: Task, storedTask: Task) {
        SdkLog.debug(
            TaskScheduler.TAG,
            "[" + task.taskName + ":" + task.taskId + "] is found, update contents of existing schedule"
        )
        val schedule: Schedule = storedTask.schedule
        val previousSchedule: Schedule = task.schedule
        // New configuration contents are kept, but the id, timing, execution count and
        // consentRequired carry over from the stored task, so an update does not restart the
        // schedule, and a run of the stored task still completes into its repeat.
        val updatedTask: Task = task.copy(
            taskId = storedTask.taskId,
            schedule = previousSchedule.copy(
                startingExecutionTime = schedule.startingExecutionTime,
                lastSuccessfulExecutionTime = schedule.lastSuccessfulExecutionTime,
                scheduleExecutionTime = schedule.scheduleExecutionTime,
                currentExecutionCount = schedule.currentExecutionCount,
                consentRequired = schedule.consentRequired
            )
        )
        (taskRepository as TaskRepository).replaceTask(storedTask, updatedTask)
    }

    /**
     * A null callback leaves any callback already registered for the name in place.
     */
    fun registerCallback(task: Task, completionCallback: TaskCompletionCallback?) {
        if (completionCallback != null) {
            synchronized(callbacks) {
                callbacks[task.taskName] = completionCallback
            }
        }
    }

    /**
     * Re-evaluates every stored non-manual task with reschedule false, so tasks that are already
     * stored keep their current triggers.
     */
    fun rescheduleStoredTasks() {
        synchronized(lock) {
            val scheduledTasks: List<Task> =
                (taskRepository as TaskRepository).getScheduledTasks()
            SdkLog.debug(
                TaskScheduler.TAG, scheduledTasks.size
                    .toString() + " scheduled tasks found"
            )
            for (task in scheduledTasks) {
                if (!task.schedule.manualExecution) {
                    beginScheduleFlow(task)
                } else {
                    SdkLog.warn(
                        TaskScheduler.TAG, "[" + task.taskName + ":" +
                                task.taskId + "] ignoring as manual task"
                    )
                }
            }
        }
    }

    fun executeImmediately(task: Task, ignoreDelay: Boolean) {
        // The pending copy, with its new starting time, is what the pipeline runs; ignoreDelay and
        // the current execution count are passed along with it.
        val newTask: Task = createPendingCopy(task)
        SdkLog.debug(
            TaskScheduler.TAG,
            "[" + task.taskName + ":" + task.taskId + "] Executing immediately. Ignore delay " + ignoreDelay
        )
        newTask.taskListener = this
        (taskRepository as TaskRepository).addRunningTask(task)
        taskExecutor.shortPipeline.onTaskRetry(
            newTask, newTask.schedule.currentExecutionCount,
            ignoreDelay
        )
    }

    fun executeLater(task: Task) {
        // The executor's own checker picks the pipeline. Only the short path adds the copy to the
        // running list; the long path leaves it unmarked.
        val newTask: Task = createPendingCopy(task)
        SdkLog.debug(
            TaskScheduler.TAG,
            "[" + task.taskName + ":" + task.taskId + "] Executing later"
        )
        newTask.taskListener = this
        val executor: TaskExecutor = taskExecutor
        // Runs on the short pipeline when possible, otherwise on the long one
        if (executor.executionChecker.isExecutableSoon(newTask)) {
            (executor.taskRepository as TaskRepository).addRunningTask(newTask)
            executor.shortPipeline.onTaskRetry(
                newTask, newTask.schedule.currentExecutionCount
            )
        } else {
            executor.longPipeline.onTaskRetry(
                newTask, newTask.schedule.currentExecutionCount
            )
        }
    }

    companion object {
        /**
         * Log tag used for every message this scheduler writes.
         */
        private const val TAG: String = "TaskScheduler"
    }
}

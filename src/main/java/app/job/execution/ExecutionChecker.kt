/*
 * Decides, under one lock, what should happen to a task right now by running it through a fixed
 * sequence of checks and returning an ExecutionState. getExecutionState drives the sequence:
 * running status and consent first, then stored job results and repeat counts, then either the
 * reschedule path or the timing, backoff and trigger checks. The helpers only read the task's
 * schedule and the injected clock, network, power, trigger and result sources and write nothing,
 * so the answer depends on the task and those sources at call time.
 */
package app.job.execution

import app.config.BuildConfig
import app.device.SdkLog
import app.task.store.Cancelable
import app.task.store.DeviceBootTimeTracker
import app.task.store.JobResultRepositoryApi
import app.task.store.TaskRepositoryApi
import app.trigger.TriggerChecker

class ExecutionChecker(
    private val triggerChecker: TriggerChecker,
    val taskRepository: TaskRepositoryApi,
    private val dateTimeRepository: DeviceBootTimeTracker,
    private val taskExecuteExponentialBackoff: TaskExecuteExponentialBackoff,
    private val jobResultRepository: JobResultRepositoryApi,
    private val privacyRepository: Cancelable
) {
    /**
     * Guards getExecutionState so concurrent callers evaluate tasks one at a time; the public
     * helpers below are not wrapped by it.
     */
    private val lock: Any = Any()

    fun getExecutionState(sdkTask: Task, reschedule: Boolean): ExecutionState {
        synchronized(lock) {
            SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Getting execution state...")
            // Computed before the running check and passed into the reschedule path, so both paths
            // judge lateness by the same clock reading.
            val pastExecutionTime = isPastExecutionTime(sdkTask)
            // A task already in progress returns DO_NOTHING even without consent, because this
            // check comes before the consent check.
            if (taskRepository.isTaskRunning(sdkTask)) {
                SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Already running. Do nothing.")
                return ExecutionState.DO_NOTHING
            }
            // Enters the checks when the schedule needs no consent or the user has consented.
            // Otherwise the task gets DO_NOT_HAVE_CONSENT.
            if (!sdkTask.schedule.consentRequired || privacyRepository.hasUserConsented()) {
                // A task with any stored job result for its id is treated as finished and is not
                // run again.
                if (isAlreadyRun(sdkTask)) {
                    SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Already run. Do nothing.")
                    return ExecutionState.DO_NOTHING
                }
                if (hasRunMaximumTimes(sdkTask)) {
                    SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Run maximum times. Do nothing.")
                    return ExecutionState.DO_NOTHING
                }
                // Rescheduling skips the timing and backoff checks below and decides only on
                // triggers, lateness and readiness.
                if (reschedule) {
                    SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Re-schedule task. Get state.")
                    return getRescheduleState(sdkTask, pastExecutionTime)
                }
                // A task that is not yet due and has an initial delay or repeat period of 30
                // seconds or more goes to getScheduleState instead of being checked for execution.
                if (!pastExecutionTime && !isExecutableSoon(sdkTask)) {
                    SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Past execute time: " + pastExecutionTime)
                    return getScheduleState(sdkTask)
                }
                // Branches are tried in order, so backoff outranks triggers, and an overdue task
                // with its triggers met runs without consulting isReadyToExecute.
                return if (shouldBackoff(sdkTask)) {
                    SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Backoff criteria not met. Do nothing.")
                    ExecutionState.DO_NOTHING
                } else if (!triggerChecker.canExecute(sdkTask)) {
                    SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Not all triggers met. Wait for triggers.")
                    ExecutionState.WAITING_FOR_TRIGGERS
                } else if (triggerChecker.canExecute(sdkTask) && pastExecutionTime) {
                    SdkLog.debug(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Execute immediately and ignore delay.")
                    ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                } else if (isReadyToExecute(sdkTask)) {
                    val timeLeft = getTimeUntilExecution(sdkTask)
                    SdkLog.debug(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Execute immediately.")
                    SdkLog.debug(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Time left: " + timeLeft)
                    ExecutionState.EXECUTE_IMMEDIATELY
                } else {
                    val timeLeft = getTimeUntilExecution(sdkTask)
                    SdkLog.debug(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Execute later.")
                    SdkLog.debug(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Time left: " + timeLeft)
                    SdkLog.debug(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Task state is " + sdkTask.state)
                    ExecutionState.EXECUTE_LATER
                }
            } else {
                SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Does not have consent to run.")
                return ExecutionState.DO_NOT_HAVE_CONSENT
            }
        }
    }

    /**
     * Equal times count as past: with a scheduled time of 5000 and a current time of 5000 this
     * returns true.
     */
    private fun isPastExecutionTime(sdkTask: Task): Boolean {
        val currentTime = dateTimeRepository.currentTime()
        if (currentTime < sdkTask.schedule.scheduleExecutionTime) {
            return false
        } else {
            return true
        }
    }

    /**
     * Scans every stored job result, so the cost grows with the number of results held.
     */
    private fun isAlreadyRun(sdkTask: Task) = jobResultRepository.getAll().any { sdkTask.taskId == it.taskId }
    /**
     * A repeatCount of -1 never reaches the limit, and neither does 0 before any successful run;
     * otherwise the limit is hit when currentExecutionCount >= repeatCount, e.g. repeatCount 3
     * with 3 runs gives true, and repeatCount 0 after a successful run gives true at once.
     */
    private fun hasRunMaximumTimes(sdkTask: Task): Boolean {
        var hasRun = false
        if (sdkTask.schedule.repeatCount != -1
            && (sdkTask.schedule.repeatCount != 0 || sdkTask.schedule.lastSuccessfulExecutionTime != -1L)
        ) {
            hasRun = if (sdkTask.schedule.currentExecutionCount >= sdkTask.schedule.repeatCount) {
                true
            } else {
                false
            }
        }
        return hasRun
    }

    /**
     * Ready means no remaining delay or period, or a task that was waiting for triggers, and in
     * both cases backoff must be off and triggers met, so a task with backoff enabled is never
     * ready here.
     */
    fun isReadyToExecute(sdkTask: Task): Boolean {
        return (sdkTask.schedule.getNextDelayOrPeriod() == 0L || sdkTask.state == Task.State.WAITING_FOR_TRIGGERS) && !sdkTask.schedule.backoffEnabled && triggerChecker.canExecute(sdkTask)
    }

    /**
     * Soon means both the initial delay and the repeat period are under 30000 ms; e.g. a delay of
     * 10000 with a period of 60000 returns false.
     */
    fun isExecutableSoon(task: Task) : Boolean {
        val shouldExecute: Boolean
        val scheduleInitialDelay = task.schedule.initialDelayInMillis
        val scheduleRepeatPeriodInMillis = task.schedule.repeatPeriodInMillis

        when {
            scheduleInitialDelay >= 30000L -> shouldExecute = false
            scheduleRepeatPeriodInMillis >= 30000L -> shouldExecute = false
            else -> shouldExecute = true
        }
        return shouldExecute
    }

    /**
     * Returns true to hold the task back, and tasks without backoff never back off. With backoff
     * on, 50 hours since start with the network connected but no power falls in the 42-hour band
     * and returns false, while 20 hours with network only also needs power and returns true; a
     * schedule without a starting execution time always backs off.
     */
    fun shouldBackoff(sdkTask: Task): Boolean {
        var isWithinBackoffWindow = false
        if (sdkTask.schedule.backoffEnabled) {
            // Calculate if the backoff window has passed
            val currentTimestamp = taskExecuteExponentialBackoff.dateTimeRepository.currentTime()
            val isWifiConnected = taskExecuteExponentialBackoff.networkStateRepository.isNetworkConnected()
            val isPowerConnected = taskExecuteExponentialBackoff.powerStateRepository.isCharging
            SdkLog.debug(
                "TaskExecuteExponentialBackoff",
                "[" + sdkTask.taskName + "-" + sdkTask.taskId + "]" + " isWifiConnected: " + isWifiConnected
            )
            SdkLog.debug(
                "TaskExecuteExponentialBackoff",
                "[" + sdkTask.taskName + "-" + sdkTask.taskId + "]" + " isPowerConnected: " + isPowerConnected
            )
            if (sdkTask.schedule.hasStartingExecutionTime()) {
                val timeSinceStart = currentTimestamp - sdkTask.schedule.startingExecutionTime
                // Thresholds are 72, 42 and 12 hours since the starting execution time
                isWithinBackoffWindow =
                    when {
                        timeSinceStart >= 259200000L -> true
                        timeSinceStart >= 151200000L -> isWifiConnected
                        timeSinceStart >= 43200000L -> isWifiConnected && isPowerConnected

                        else -> false
                    }
            }

            return !isWithinBackoffWindow
        }

        return false
    }

    /**
     * Negative once the scheduled time has passed: scheduled at 10000 with the clock at 12500
     * gives -2500.
     */
    fun getTimeUntilExecution(sdkTask: Task): Long {
        return sdkTask.schedule.scheduleExecutionTime - dateTimeRepository.currentTime()
    }

    /** Get the state of a task that is neither due nor executable soon. */
    fun getScheduleState(sdkTask: Task): ExecutionState {
        val state: ExecutionState
        SdkLog.warn(
            TAG,
            "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Execute soon: " + isExecutableSoon(sdkTask)
        )
        // A schedule that already has a starting execution time gets DO_NOTHING; only one without
        // it gets SCHEDULE.
        if (sdkTask.schedule.hasStartingExecutionTime()) {
            // The timing detail is logged only in debug builds; the returned state does not depend
            // on it.
            if (BuildConfig.DEBUG) {
                val timeUntilExecution =
                    sdkTask.schedule.scheduleExecutionTime - dateTimeRepository.currentTime()
                SdkLog.warn(
                    TAG,
                    "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] " + timeUntilExecution + " millis left to go"
                )
                SdkLog.warn(
                    TAG,
                    "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] Trying to execute too soon. Do nothing."
                )
            }
            state = ExecutionState.DO_NOTHING
        } else {
            SdkLog.warn(TAG, "[" + sdkTask.taskName + ":" + sdkTask.taskId + "] not scheduled. Schedule for later.")
            state = ExecutionState.SCHEDULE
        }

        return state
    }

    /**
     * Follows the same trigger, lateness and readiness order as the normal path but ignores
     * backoff and the executable-soon test; pastScheduledTime is the value getExecutionState
     * computed before its other checks.
     */
    fun getRescheduleState(scheduledTask: Task, pastScheduledTime: Boolean): ExecutionState {
        val state: ExecutionState
        if (!triggerChecker.canExecute(scheduledTask)) {
            SdkLog.warn(TAG, "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Not all triggers met. Wait for triggers.")
            state = ExecutionState.WAITING_FOR_TRIGGERS
        } else if (triggerChecker.canExecute(scheduledTask) && pastScheduledTime) {
            SdkLog.debug(
                TAG,
                "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Re-schedule execute immediately and ignore delay."
            )
            state = ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
        } else if (isReadyToExecute(scheduledTask)) {
            SdkLog.debug(TAG, "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Re-schedule execute immediately.")
            SdkLog.debug(
                TAG,
                "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Time left to execution: " + getTimeUntilExecution(
                    scheduledTask
                )
            )
            state = ExecutionState.EXECUTE_IMMEDIATELY
        } else {
            SdkLog.debug(TAG, "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Re-schedule execute later.")
            SdkLog.debug(
                TAG,
                "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Time left to execution is " + getTimeUntilExecution(
                    scheduledTask
                )
            )
            SdkLog.debug(
                TAG,
                "[" + scheduledTask.taskName + ":" + scheduledTask.taskId + "] Task state is " + scheduledTask.state
            )
            state = ExecutionState.EXECUTE_LATER
        }

        return state
    }

    companion object {
        /**
         * Log tag for every message here except the backoff diagnostics, which use their own tag.
         */
        private val TAG: String = "ExecutionChecker"
    }
}

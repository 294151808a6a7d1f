/*
 * Evaluates a task's triggers on demand and logs each check: a task may run only when all its
 * execute triggers match, and it is interrupted as soon as any interruption trigger matches.
 */
package app.trigger

import app.device.SdkLog
import app.job.execution.Task

class TriggerChecker {

    fun canExecute(task: Task): Boolean {
        task.executeTriggers.forEach { trigger ->
            SdkLog.debug(TAG,
                    "[${task.taskName}:${task.taskId}] Execute: ${trigger.javaClass.simpleName}")
            // Stops at the first unmatched trigger, so later ones are not evaluated; an empty list
            // yields true.
            if (!trigger.isMatched()) {
                SdkLog.warn(TAG, "[${task.taskName}:${task.taskId}] failed " +
                        "matching trigger ${trigger.javaClass.simpleName} for ${trigger.dataType()}")
                return false
            }
        }

        SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Can execute")
        return true
    }

    fun shouldInterrupt(task: Task): Boolean {
        task.interruptionTriggers.forEach {
            SdkLog.debug(TAG,
                    "[${task.taskName}:${task.taskId}] Interrupt: ${it.javaClass.simpleName}")
            // First match wins; with no interruption triggers, the task is never interrupted.
            if (it.isMatched()) {
                SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Interrupting trigger")
                return true
            }
        }

        SdkLog.debug(TAG, "[${task.taskName}:${task.taskId}] Ignore interruption")
        return false
    }

    companion object {
        private const val TAG = "TriggerChecker"
    }
}

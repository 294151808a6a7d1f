/*
 * Immutable row shapes: a job with its schedule and state, a stored job result, and bare
 * id-and-name rows for triggers and broadcast receivers.
 */
package app.database.entity

/**
 * As a data class, it compares equal on all fields and offers copy() for changing a single value.
 */
data class JobEntity(
    val id: Long,
    val name: String,
    val dataEndpoint: String?,
    val executeTriggers: String,
    val interruptionTriggers: String,
    val initialDelay: Long,
    val repeatPeriod: Long,
    val repeatCount: Int,
    val jobs: String,
    val startingExecuteTime: Long,
    val lastSuccessfulExecuteTime: Long,
    val scheduleTime: Long,
    val currentExecuteCount: Int,
    val backoffEnabled: Boolean,
    val rescheduleForTriggers: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val state: String
)

data class JobResultEntity(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val timeInMillis: Long,
    val data: String
)

data class TriggerEntity(val id: Long, val name: String)

data class BroadcastReceiverEntity(val id: Long, val name: String)

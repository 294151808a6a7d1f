/*
 * Holds a parsed configuration: identifiers, a hash and a task group whose background, tasks,
 * location and sdk parts may each be absent. ConfigResult carries either such a Config or a
 * failure message, so callers branch on its two cases.
 */
package app.model

data class Config(
    val lastModifiedAt: String,
    val metaId: Int,
    val configId: Int,
    val hash: String,
    val taskGroup: TaskGroup
)

data class TaskGroup(
    val background: BackgroundConfig?,
    val tasks: List<Task>?,
    val location: LocationConfig?,
    val sdkConfig: SdkConfig?
)

/**
 * jobs, executionTriggers and interruptionTriggers are plain strings, and nothing here checks them
 * against any type.
 */
data class Task(
    val name: String,
    val dataEndpoint: String?,
    val schedule: TaskSchedule,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>
)

data class TaskSchedule(
    val initialDelayInMs: Long,
    val repeatPeriodInMs: Long,
    val repeatCount: Int,
    val backoffEnabled: Boolean,
    val manualExecution: Boolean,
    val consentRequired: Boolean
)

data class LocationConfig(
    val freshnessTimeInMs: Long,
    val updateIntervalMs: Long,
    val distanceFreshnessInMeters: Long
)

data class SdkConfig(val currentSdkEnabled: Boolean, val newSdkEnabled: Boolean)

sealed class ConfigResult {
    data class Success(val config: Config) : ConfigResult()
    data class Failure(val message: String) : ConfigResult()
}

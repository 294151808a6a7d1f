/*
 * Refreshes the configuration as a job: execute builds a config URL through the updater's
 * endpoints, updates the configuration from it, and then sends one result object to the callback,
 * first as a result and then as the completion.
 */
package app.job

import app.job.base.BaseJob
import app.task.store.DeviceBootTimeTracker
import sdk.core.ConfigUpdater
import task.results.UpdateConfigResult

class UpdateConfigJob(
    configUpdater: Lazy<ConfigUpdater>,
    dateTimeRepository: DeviceBootTimeTracker
) : BaseJob(dateTimeRepository) {

    // Read when the job runs: the stored tasks are mapped while the SDK's graph is built, before the updater.
    private val configUpdater by configUpdater

    private lateinit var updateConfigResult: UpdateConfigResult

    override val jobName: String
        get() = JobType.UPDATE_CONFIG.name

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        super.execute(taskId, taskName, dataEndpoint)

        val configUrl = configUpdater.endpoints.buildConfigUrl("back")
        configUpdater.updateConfig(configUrl)

        updateConfigResult = UpdateConfigResult(this.taskId, this.taskName)
        callback?.onResult(jobName, updateConfigResult)

        // The status is set to FINISHED before onJobComplete is called. If updateConfig throws,
        // neither callback is reached.
        status = JobStatus.FINISHED
        callback?.onJobComplete(jobName, updateConfigResult)
    }
}

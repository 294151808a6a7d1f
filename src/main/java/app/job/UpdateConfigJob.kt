package app.job

import app.job.base.BaseJob
import app.task.store.DeviceBootTimeTracker
import sdk.core.ConfigUpdater
import task.results.UpdateConfigResult

class UpdateConfigJob(
    private val configUpdater: ConfigUpdater,
    dateTimeRepository: DeviceBootTimeTracker
) : BaseJob(dateTimeRepository) {

    private lateinit var updateConfigResult: UpdateConfigResult

    override val jobName: String
        get() = JobType.UPDATE_CONFIG.name

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        super.execute(taskId, taskName, dataEndpoint)

        // Config is fetched under the key "back" and applied before any result is reported, so
        // callbacks only fire after the update.
        val apiConfig = configUpdater.endpoints.buildConfigUrl("back")
        configUpdater.updateConfig(apiConfig)

        updateConfigResult = UpdateConfigResult(this.taskId, this.taskName)
        callback?.onResult(jobName, updateConfigResult)

        // FINISHED is set before onJobComplete so the completion callback already sees the final
        // status.
        status = JobStatus.FINISHED
        callback?.onJobComplete(jobName, updateConfigResult)
    }
}

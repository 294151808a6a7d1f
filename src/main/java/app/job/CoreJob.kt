/*
 * Builds one CoreResult from the device SDK level and the host app's version code, then delivers
 * it first as an intermediate result and then as the completion payload.
 */
package app.job

import app.device.DeviceSdk
import app.device.ParentApplication
import app.job.base.BaseJob
import app.task.store.DeviceBootTimeTracker
import task.results.CoreResult

/**
 * Core information about the SDK installed.
 */
class CoreJob(
    dateTimeRepository: DeviceBootTimeTracker,
    private val deviceSdk: DeviceSdk,
    private val parentApplication: ParentApplication
) : BaseJob(dateTimeRepository) {

    lateinit var coreResult: CoreResult

    override val name: String = JobType.CORE.name

    override fun run(
        taskId: Long,
        taskName: String,
        dataEndpoint: String
    ) {
        // The base run call comes first because the result below reads this.taskId, this.taskName
        // and this.dataEndpoint from the base job.
        super.run(taskId, taskName, dataEndpoint)

        coreResult = CoreResult(
            id,
            this.taskId,
            this.taskName,
            name,
            this.dataEndpoint,
            deviceSdk.sdkInt.toString(),
            parentApplication.versionCode.toString()
        )

        callback?.onResult(name, coreResult)

        // Status becomes FINISHED before onJobComplete, so a callback that checks the status sees
        // the job as done.
        status = JobStatus.FINISHED
        callback?.onJobComplete(name, coreResult)
    }
}

/*
 * Reports a UDP result without measuring anything: it blocks the calling thread for two seconds,
 * then completes with a fixed UDP SpeedResult and emits no intermediate results.
 */
package app.job

import app.job.base.BaseJob
import app.task.store.DeviceBootTimeTracker
import task.results.SpeedResult

class UdpJob(dateTimeRepository: DeviceBootTimeTracker) : BaseJob(dateTimeRepository) {

    override val name: String = JobType.UDP.name

    override fun run(
        taskId: Long,
        taskName: String,
        dataEndpoint: String
    ) {
        super.run(taskId, taskName, dataEndpoint)

        // Simulated test: waits, then reports a fixed result
        Thread.sleep(2000)

        // FINISHED is set before onJobComplete so the callback observes the final status.
        status = JobStatus.FINISHED

        callback?.onJobComplete(
            name,
            SpeedResult(
                id,
                this.taskId,
                this.taskName,
                JobType.UDP.name,
                this.dataEndpoint,
                SpeedResult.SpeedTestType.UDP,
                80,
                "Vodafone"
            )
        )
    }
}

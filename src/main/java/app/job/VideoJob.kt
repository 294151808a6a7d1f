/*
 * Blocks for five seconds, then marks the job FINISHED and completes it with a VIDEO SpeedResult
 * carrying the fixed value 80.
 */
package app.job

import app.job.base.BaseJob
import app.task.store.DeviceBootTimeTracker
import task.results.SpeedResult

class VideoJob(
    dateTimeRepository: DeviceBootTimeTracker
) : BaseJob(dateTimeRepository) {

    override val jobName: String
        get() = JobType.VIDEO.name

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        super.execute(taskId, taskName, dataEndpoint)

        // WORK
        Thread.sleep(5_000)

        // WORK RESULT
        status = JobStatus.FINISHED

        // The result is built from the fields that super.execute stored, not from the parameters.
        callback?.onJobComplete(jobName, SpeedResult(
            id,
            this.taskId,
            this.taskName,
            JobType.VIDEO.name,
            this.dataEndpoint,
            SpeedResult.SpeedTestType.VIDEO,
            80,
            "Vodafone"
        ))
    }

}

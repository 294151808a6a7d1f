/*
 * Simulates a latency test. After a short pause it streams a range of fixed latency values to the
 * callback, then completes with a fixed final value.
 */
package app.job

import app.job.base.BaseJob
import app.task.store.DeviceBootTimeTracker
import task.results.SpeedResult

/**
 * Fake test with fixed values.
 */
class LatencyJob(dateTimeRepository: DeviceBootTimeTracker) : BaseJob(dateTimeRepository) {

  override val name: String = JobType.LATENCY.name

  override fun run(
    taskId: Long,
    taskName: String,
    dataEndpoint: String
  ) {
    super.run(taskId, taskName, dataEndpoint)

    Thread.sleep(1500)
    // The range 50..70 is inclusive, so 21 intermediate results (50 through 70) are emitted back
    // to back with no delay between them.
    for (latency in 50..70) {
      callback?.onResult(
        name,
        SpeedResult(
          id,
          taskId,
          taskName,
          JobType.LATENCY.name,
          dataEndpoint,
          SpeedResult.SpeedTestType.LATENCY,
          latency.toLong(),
          "Vodafone"
        )
      )
    }

    status = JobStatus.FINISHED
    // The completion figure 80 is fixed and does not depend on the streamed values.
    callback?.onJobComplete(
      name,
      SpeedResult(
        id,
        this.taskId,
        this.taskName,
        JobType.LATENCY.name,
        this.dataEndpoint,
        SpeedResult.SpeedTestType.LATENCY,
        80,
        "Vodafone"
      )
    )
  }
}

/*
 * Simulates an upload speed test. execute registers the job as the uploader's listener and sends
 * that listener four progress updates, one second apart, followed by a Success, so execute blocks
 * for about five seconds. onStatsUpdate forwards each progress update to the callback as an
 * interim SpeedResult holding the uploaded byte count. onResult unregisters the listener and ends
 * the job as FINISHED with a fixed byte value, or as ERROR with a short message. onStop also
 * unregisters, so a stopped job receives no further updates.
 */
package app.job

import app.job.base.BaseJob
import app.netstats.RequestResult
import app.netstats.StatsCallbacks
import app.task.store.DeviceBootTimeTracker
import task.results.SpeedResult

class UploadSpeedJob(
    private val uploader: StatsCallbacks,
    dateTimeRepository: DeviceBootTimeTracker
) : BaseJob(dateTimeRepository), StatsCallbacks.StatsCallback {

    /**
     * Set first in onResult so that the inner when can branch on the latest result.
     */
    private lateinit var requestResult: RequestResult

    override val jobName: String
        get() = JobType.UPLOAD_SPEED.name

    override fun onStatsUpdate(totalBytesUploaded: Int, maxUploadSize: Int) {
        // For example, the calls from execute give 25_000, 50_000, 75_000 and 100_000 bytes, and
        // each is sent as its own interim result. maxUploadSize is not used.
        callback?.onResult(jobName, SpeedResult(
            id,
            taskId,
            taskName,
            JobType.UPLOAD_SPEED.name,
            dataEndpoint,
            SpeedResult.SpeedTestType.UPLOAD,
            totalBytesUploaded.toLong(),
            "Vodafone"
        ))
    }

    override fun onStop() {
        uploader.listener = null
        super.onStop()
    }

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        super.execute(taskId, taskName, dataEndpoint)

        uploader.listener = this
        // Simulated upload progress, reported to the listener registered on the uploader
        val listener = uploader.listener
        // The listener is read back from the uploader rather than taken as this. If onStop has
        // cleared it in between, no progress or result is sent.
        if (listener != null) {
            Thread.sleep(1000)
            listener.onStatsUpdate(25_000, 100_000)
            Thread.sleep(1000)
            listener.onStatsUpdate(50_000, 100_000)
            Thread.sleep(1000)
            listener.onStatsUpdate(75_000, 100_000)
            Thread.sleep(1000)
            listener.onStatsUpdate(100_000, 100_000)
            Thread.sleep(1000)
            // This is a direct call, so the listener's onResult runs before execute returns.
            listener.onResult(RequestResult.Success())
        }
    }

    override fun onResult(result: RequestResult) {
        this.requestResult = result
        // The listener is cleared before either branch runs, so after one result no more stats or
        // results reach this job.
        uploader.listener = null

        when (result) {
            is RequestResult.Success -> {
                status = JobStatus.FINISHED
                // The completion carries the fixed value 91_000, not the last progress total of
                // 100_000.
                callback?.onJobComplete(jobName, SpeedResult(
                    id,
                    taskId,
                    taskName,
                    JobType.UPLOAD_SPEED.name,
                    dataEndpoint,
                    SpeedResult.SpeedTestType.UPLOAD,
                    91_000,
                    "Vodafone"
                ))
            }
            is RequestResult.NotModified,
            is RequestResult.NoConnection,
            is RequestResult.UnknownError -> {
                status = JobStatus.ERROR
                // NoConnection maps to "no_connection"; NotModified and UnknownError map to "unknown". Success
                // cannot reach here, since the outer when handled it.
                when (requestResult) {
                    is RequestResult.NoConnection -> {
                        callback?.onJobError(jobName, "no_connection")
                    }
                    is RequestResult.NotModified,
                    is RequestResult.UnknownError -> {
                        callback?.onJobError(jobName, "unknown")
                    }
                    is RequestResult.Success -> {
                        throw IllegalArgumentException("error callback with a success result")
                    }
                }
            }
        }
    }

}

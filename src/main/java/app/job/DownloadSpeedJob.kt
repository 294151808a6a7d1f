/*
 * Simulates a download speed test. run registers the job as the downloader's listener, then feeds
 * itself four progress updates one second apart, and finally a Success result. Each progress
 * update reaches the callback as a DOWNLOAD SpeedResult. onResult ends the job either with
 * FINISHED and a completion result, or with ERROR and an error code. Both cancelling and
 * succeeding clear the downloader's listener, so later updates no longer reach this job.
 */
package app.job

import app.job.base.BaseJob
import app.netstats.RequestResult
import app.netstats.ResultListeners
import app.task.store.DeviceBootTimeTracker
import task.results.SpeedResult

class DownloadSpeedJob(
    private val downloader: ResultListeners,
    dateTimeRepository: DeviceBootTimeTracker
) : BaseJob(dateTimeRepository), ResultListeners.ResultListener {

    /**
     * Assigned only in onResult; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var result: RequestResult

    override val name: String = JobType.DOWNLOAD_SPEED.name

    override fun onCancel() {
        // Detaches from the downloader before the base cancel logic runs.
        downloader.listener = null
        super.onCancel()
    }

    /**
     * Two jobs are equal when their downloaders are equal and their names match; id and task
     * fields are ignored, and hashCode combines the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DownloadSpeedJob

        if (downloader != other.downloader) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = downloader.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    /**
     * Reports progress as the speed figure and ignores requestSize; for example,
     * onStatsUpdate(50000, 100000) emits a SpeedResult carrying 50000.
     */
    override fun onStatsUpdate(progress: Int, requestSize: Int) {
        callback?.onResult(
            name,
            SpeedResult(
                id,
                taskId,
                taskName,
                JobType.DOWNLOAD_SPEED.name,
                dataEndpoint,
                SpeedResult.SpeedTestType.DOWNLOAD,
                progress.toLong(),
                "Vodafone"
            )
        )
    }

    override fun run(
        taskId: Long,
        taskName: String,
        dataEndpoint: String
    ) {
        super.run(taskId, taskName, dataEndpoint)

        downloader.listener = this

        Thread.sleep(1000)
        onStatsUpdate(25000, 100000)
        Thread.sleep(1000)
        onStatsUpdate(50000, 100000)
        Thread.sleep(1000)
        onStatsUpdate(75000, 100000)
        Thread.sleep(1000)
        onStatsUpdate(100000, 100000)

        Thread.sleep(1000)
        onResult(RequestResult.Success())
    }

    override fun onResult(result: RequestResult) {
        this.result = result

        // Only Success completes the job, with a fixed figure of 100000; the three failure types
        // set ERROR, and any other RequestResult subtype is stored without changing the status.
        if (result is RequestResult.Success) {
            downloader.listener = null
            status = JobStatus.FINISHED
            callback?.onJobComplete(
                name,
                SpeedResult(
                    id,
                    taskId,
                    taskName,
                    JobType.DOWNLOAD_SPEED.name,
                    dataEndpoint,
                    SpeedResult.SpeedTestType.DOWNLOAD,
                    100000,
                    "Vodafone"
                )
            )
        } else if (result is RequestResult.NotModified ||
            result is RequestResult.NoConnection ||
            result is RequestResult.UnknownError
        ) {
            status = JobStatus.ERROR

            // NoConnection maps to "no_connection", while NotModified and UnknownError map to "unknown".
            when (this.result) {
                is RequestResult.NoConnection -> callback?.onJobError(name, "no_connection")
                is RequestResult.NotModified, is RequestResult.UnknownError -> callback?.onJobError(
                    name,
                    "unknown"
                )

                is RequestResult.Success -> throw IllegalArgumentException(
                    "error callback with a success result - ${this.result}"
                )
            }
        }
    }
}

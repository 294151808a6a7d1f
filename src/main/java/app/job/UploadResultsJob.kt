package app.job

import app.device.SdkLog
import app.job.base.BaseJob
import com.app.sdk.common.result.JobResult
import app.logging.listener.SdkListener
import app.metrics.maps.Mapper
import app.model.UploadJobData
import app.netstats.ConfigUrlBuilder
import app.netstats.HmacSigner
import app.netstats.RequestResult
import app.netstats.StatsCallbacks
import app.task.store.DeviceBootTimeTracker
import app.task.store.JobResultRepositoryApi
import app.task.store.SettingsHolder
import task.results.SendResultsResult
import java.nio.charset.Charset

class UploadResultsJob(
    private val secureInfoRepository: SettingsHolder,
    private val endpoints: ConfigUrlBuilder,
    private val jobResultRepository: JobResultRepositoryApi,
    private val uploader: StatsCallbacks,
    private val uploadJobDataMapper: Mapper<List<JobResult>, List<UploadJobData>>,
    private val sendJobResultDataMapper: Mapper<List<JobResult>, String>,
    private val hmacHeader: HmacSigner,
    private val crashReporter: SdkListener,
    dateTimeRepository: DeviceBootTimeTracker
) : BaseJob(dateTimeRepository), StatsCallbacks.StatsCallback {

    /**
     * Assigned only in onResult, so it must not be read before the first upload reports back.
     */
    private lateinit var requestResult: RequestResult

    /**
     * Uploads not yet reported back; only the last one's Success ends the job.
     */
    private var pendingUploads = 0

    override val jobName: String
        get() = JobType.SEND_RESULTS.name

    override fun onStatsUpdate(totalBytesUploaded: Int, maxUploadSize: Int) {
        SdkLog.debug(
            "UploadResultsJob",
            "totalBytesUploaded: $totalBytesUploaded maxUploadSize: $maxUploadSize"
        )
    }

    /**
     * Clearing the listener stops a stopped job from receiving further upload callbacks.
     */
    override fun onStop() {
        uploader.listener = null
        super.onStop()
    }

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String?) {
        super.execute(taskId, taskName, dataEndpoint)

        uploader.listener = this
        // All stored results are read here. They are deleted only after every set's Success in
        // onResult, so a failed upload keeps them for a later run.
        val results = jobResultRepository.getAll()

        SdkLog.debug("UploadResultsJob", "[$taskName:$taskId] $results")

        val uploadData = uploadJobDataMapper.map(results)
        SdkLog.debug(
            "UploadResultsJob",
            "[$taskName:$taskId] ${uploadData.size} result sets to upload"
        )

        // Without an API secret nothing is uploaded, and the job ends with its error.
        val apiSecret = secureInfoRepository.store
        if (apiSecret == null) {
            val errorMessage = "[$taskName:$taskId] API secret is null"
            SdkLog.error("UploadResultsJob", errorMessage)
            crashReporter.report(errorMessage)
            status = JobStatus.ERROR
            callback?.onJobError(jobName, errorMessage)
            return
        }
        // The secret itself is kept out of the log
        SdkLog.debug(
            "UploadResultsJob",
            "[$taskName:$taskId] API Secret: <redacted>"
        )

        // There is one upload per endpoint type. With nothing to upload the job completes at once.
        pendingUploads = uploadData.size
        if (uploadData.isEmpty()) {
            status = JobStatus.FINISHED
            callback?.onJobComplete(jobName, SendResultsResult(taskId, taskName))
        }
        uploadData.forEach { uploadJobData ->
            SdkLog.debug(
                "UploadResultsJob",
                "${uploadJobData.results.size} results to upload to ${uploadJobData.endpointType}"
            )
            val sendData = sendJobResultDataMapper.map(uploadJobData.results)

            SdkLog.debug("UploadResultsJob", sendData)

            val endpointType = uploadJobData.endpointType
            // Endpoint URL is the stored base URL followed by the endpoint type, empty when nothing is stored
            val endpoint: String = if (endpoints.secureInfoRepository.store != null) {
                "${endpoints.secureInfoRepository.store?.baseUrl}$endpointType"
            } else {
                ""
            }

            val body = sendData.toByteArray(Charset.forName("UTF-8"))

            // The HMAC is computed over the exact UTF-8 bytes sent as the body. Any change to body
            // after this line would break the signature.
            val hmacHeaderData = hmacHeader.sign(apiSecret.key, body)

            val headers = HashMap<String, String>()
            headers.apply {
                put("Content-Encoding", "gzip")
                put("Accept", "*/*")
                put("X-CLIENT-ID", apiSecret.clientId)
                put("X-hmac-version", "2")
                put("X-hmac", hmacHeaderData)
            }

            SdkLog.debug("UploadResultsJob", "endpoint: $endpoint")
            SdkLog.debug("UploadResultsJob", "hmacHeaderData: $hmacHeaderData")
            SdkLog.debug("UploadResultsJob", "headers: $headers")

            // Every upload reports back through onResult on this job. The last set's Success
            // deletes all stored results.
            uploader.upload(endpoint, body, headers)
        }
    }

    override fun onResult(result: RequestResult) {
        this.requestResult = result

        when (result) {
            is RequestResult.Success -> {
                // The other sets are still to be sent
                if (--pendingUploads > 0) return
                status = JobStatus.FINISHED
                // Results are deleted before completion is reported, so a completed job leaves
                // nothing to resend.
                jobResultRepository.deleteAll()
                callback?.onJobComplete(
                    jobName,
                    SendResultsResult(
                        taskId,
                        taskName
                    )
                )
                uploader.listener = null
            }
            // Any non-Success result ends the job as ERROR. NoConnection is reported as
            // "no_connection". NotModified and UnknownError get an "Unknown error" message, with a null
            // throwable for NotModified.
            RequestResult.NotModified,
            RequestResult.NoConnection,
            is RequestResult.UnknownError -> {
                status = JobStatus.ERROR
                uploader.listener = null
                when (requestResult) {
                    RequestResult.NoConnection -> {
                        callback?.onJobError(jobName, "no_connection")
                    }
                    RequestResult.NotModified,
                    is RequestResult.UnknownError -> {
                        callback?.onJobError(
                            jobName,
                            "Unknown error : ${(requestResult as? RequestResult.UnknownError)?.throwable}"
                        )
                    }
                    is RequestResult.Success -> {
                        // This cannot be reached, because requestResult equals result and the
                        // outer when already handled Success. It only keeps the inner when
                        // exhaustive.
                        throw IllegalArgumentException("error callback with a success result")
                    }
                }
            }
        }
    }

}

/*
 * Turns a job type into a newly built BaseJob and hands each job only the collaborators it needs
 * from the set the factory holds. The string overload resolves the name through JobType.valueOf,
 * so it accepts only exact enum constant names. Every call returns a new instance, and the factory
 * keeps no reference to the jobs it creates.
 */
package app.job

import sdk.core.ConfigUpdater
import app.device.DeviceSdk
import app.device.ParentApplication
import app.job.base.BaseJob
import com.app.sdk.common.result.JobResult
import location.validation.LocationValidator
import app.logging.listener.SdkListener
import app.metrics.maps.Mapper
import app.model.UploadJobData
import app.netstats.ConfigUrlBuilder
import app.netstats.HmacSigner
import app.netstats.ResultListeners
import app.netstats.StatsCallbacks
import app.task.store.DeviceBootTimeTracker
import app.task.store.JobResultRepositoryApi
import app.task.store.Listeners
import app.task.store.SettingsHolder

class JobFactory(
    private val downloader: ResultListeners,
    private val uploader: StatsCallbacks,
    private val dateTimeRepository: DeviceBootTimeTracker,
    private val jobResultRepository: JobResultRepositoryApi,
    private val secureInfoRepository: SettingsHolder,
    private val locationRepository: Listeners,
    private val locationValidator: LocationValidator,
    private val parentApplication: ParentApplication,
    private val endpoints: ConfigUrlBuilder,
    private val deviceSdk: DeviceSdk,
    private val hmacHeader: HmacSigner,
    private val crashReporter: SdkListener,
    private val uploadJobDataMapper: Mapper<List<JobResult>, List<UploadJobData>>,
    private val sendJobResultDataMapper: Mapper<List<JobResult>, String>
) {

    /**
     * Must be assigned before an UPDATE_CONFIG job runs, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configUpdater: ConfigUpdater

    /**
     * An unknown or wrongly cased name makes valueOf throw IllegalArgumentException; for example,
     * "core" fails while "CORE" builds a CoreJob.
     */
    fun createJob(jobName: String): BaseJob {
        val jobType = JobType.valueOf(jobName)

        return createJob(jobType)
    }

    /**
     * The when expression must cover every JobType, so adding a constant needs a new branch here
     * before the code compiles.
     */
    fun createJob(jobType: JobType): BaseJob =
        when (jobType) {
            // Wrapping configUpdater in lazy postpones reading it until the lazy value is first
            // accessed, so creating this job does not require the property to be assigned yet.
            JobType.UPDATE_CONFIG -> UpdateConfigJob(lazy { configUpdater }, dateTimeRepository)
            JobType.CORE -> CoreJob(dateTimeRepository, deviceSdk, parentApplication)
            JobType.DOWNLOAD_SPEED -> DownloadSpeedJob(downloader, dateTimeRepository)
            JobType.UPLOAD_SPEED -> UploadSpeedJob(uploader, dateTimeRepository)
            JobType.LATENCY -> LatencyJob(dateTimeRepository)
            JobType.SEND_RESULTS -> UploadResultsJob(
                secureInfoRepository,
                endpoints,
                jobResultRepository,
                uploader,
                uploadJobDataMapper,
                sendJobResultDataMapper,
                hmacHeader,
                crashReporter,
                dateTimeRepository
            )
            JobType.VALID_LOCATION -> ValidLocationJob(
                dateTimeRepository,
                locationRepository,
                locationValidator
            )
            JobType.UDP -> UdpJob(dateTimeRepository)
            JobType.VIDEO -> VideoJob(dateTimeRepository)
        }
}

/*
 * Converts stored job result rows to JobResult objects and back. The result itself is kept as text
 * produced by the injected list-to-string mapper. Reading picks the result class from the stored
 * job type, and writing stamps the row with DeviceBootTimeTracker's current time.
 */
package app.job.mapper

import app.database.entity.JobResultEntity
import app.job.JobType
import com.app.sdk.common.result.JobResult
import app.metrics.maps.TwoWayMapper
import app.task.store.DeviceBootTimeTracker
import task.results.CoreResult
import task.results.SpeedResult

class JobResultMapper(
    val dateTimeRepository: DeviceBootTimeTracker,
    val jobResultMapper : TwoWayMapper<List<JobResult>, String>
    ) : TwoWayMapper<JobResultEntity?, JobResult?> {

    override fun map(input: JobResultEntity?): JobResult? {
        return input?.run {
            // An unknown job type string makes valueOf throw. The three types listed last have no
            // stored result shape and map to null.
            when (JobType.valueOf(this.jobType)) {
                JobType.DOWNLOAD_SPEED,
                JobType.UPLOAD_SPEED,
                JobType.UDP,
                JobType.VIDEO,
                JobType.LATENCY -> {
                    // The data text decodes to a list, only its first element is used, and its id
                    // is replaced by the row id.
                    jobResultMapper.mapBack(data).firstOrNull().let {
                        (it as SpeedResult).copy(id = this.id)
                    }
                }
                // Only id changes here, because every other named argument passes the field's own
                // value.
                JobType.CORE -> {
                    jobResultMapper.mapBack(data).firstOrNull().let {
                        (it as CoreResult).copy(id = this.id, taskId = it.taskId, taskName = it.taskName, resultType = it.resultType,
                            dataEndpoint = it.dataEndpoint, deviceSdkInt = it.deviceSdkInt, appVersion = it.appVersion)
                    }
                }
                JobType.UPDATE_CONFIG,
                JobType.VALID_LOCATION,
                JobType.SEND_RESULTS -> null
            }
        }
    }

    override fun mapBack(input: JobResult?): JobResultEntity? {
        return input?.run {
            // The result is wrapped in a one-element list before encoding, which is the shape map
            // reads back with firstOrNull.
            JobResultEntity(id,
                taskId, taskName, resultType, dateTimeRepository.currentTime(), jobResultMapper.map(listOf(this)))
        }
    }
}

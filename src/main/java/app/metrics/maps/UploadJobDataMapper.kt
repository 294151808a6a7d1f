/*
 * Batches job results by endpoint for upload, keeping the order in which each endpoint first
 * appears.
 */
package app.metrics.maps

import app.model.UploadJobData
import com.app.sdk.common.result.JobResult

/**
 * Groups results by their data endpoint, one upload per endpoint; no endpoint groups as "".
 */
class UploadJobDataMapper : Mapper<List<JobResult>, List<UploadJobData>> {
    /**
     * For results r1, r2, r3 with endpoints A, null, A, this gives ("A", [r1, r3]) and then ("",
     * [r2]).
     */
    override fun map(input: List<JobResult>): List<UploadJobData> =
        input.groupBy { it.dataEndpoint ?: "" }.map { (endpoint, results) -> UploadJobData(endpoint, results) }
}

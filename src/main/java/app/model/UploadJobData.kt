/*
 * One upload batch: the results that share one endpoint key.
 */
package app.model

import com.app.sdk.common.result.JobResult

data class UploadJobData(val endpointType: String, val results: List<JobResult>)

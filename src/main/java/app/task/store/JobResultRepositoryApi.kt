/*
 * Lets callers read every stored job result or delete them all.
 */
package app.task.store

import com.app.sdk.common.result.JobResult

interface JobResultRepositoryApi {
    fun getAll(): List<JobResult>

    fun deleteAll()
}

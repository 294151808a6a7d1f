/*
 * Common view of a job's result: its ids, task, type, optional endpoint and JSON form.
 */
package com.app.sdk.common.result

interface JobResult {
    val id: Long
    val taskId: Long
    val taskName: String
    val resultType: String
    val dataEndpoint: String?

    fun toJson(): String
}

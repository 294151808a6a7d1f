/*
 * Holds a job result that adds the device SDK level and app version to the common result fields,
 * and writes them all as one flat JSON object with snake_case keys.
 */
package task.results

import com.app.sdk.common.result.JobResult
import org.json.JSONObject

data class CoreResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val resultType: String,
    override val dataEndpoint: String?,
    val deviceSdkInt: String,
    val appVersion: String
) : JobResult {
    override fun toJson(): String = JSONObject().apply {
        put("id", id)
        put("task_id", taskId)
        put("task_name", taskName)
        put("result_type", resultType)
        // With org.json, putting a null value removes the key, so a null endpoint is left out of
        // the JSON.
        put("data_end_point", dataEndpoint)
        put("device_sdk_int", deviceSdkInt)
        put("app_version", appVersion)
    }.toString()
}

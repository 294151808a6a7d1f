/*
 * Copies a CoreResult's identifying fields into a JSONObject and back. Note that resultType
 * travels under the key "job_type".
 */
package app.metrics.maps

import org.json.JSONObject
import task.results.CoreResult

/**
 * map builds the JSON record and mapBack reads it back.
 */
internal class TaskRecordJsonConverter : TwoWayMapper<CoreResult, JSONObject> {

    override fun map(input: CoreResult): JSONObject {
        return JSONObject().apply {
            put("id", input.id)
            put("task_id", input.taskId)
            put("task_name", input.taskName)
            put("data_endpoint", input.dataEndpoint)
            put("job_type", input.resultType)
            put("app_version", input.appVersion)
            put("device_sdk_int", input.deviceSdkInt)
        }
    }

    /**
     * data_endpoint uses optString, so a missing key gives an empty string instead of throwing.
     * All other keys are required.
     */
    override fun mapBack(input: JSONObject): CoreResult {
        return CoreResult(
            id = input.getLong("id"),
            taskId = input.getLong("task_id"),
            taskName = input.getString("task_name"),
            resultType = input.getString("job_type"),
            dataEndpoint = input.optString("data_endpoint"),
            deviceSdkInt = input.getString("device_sdk_int"),
            appVersion = input.getString("app_version")
        )
    }
}

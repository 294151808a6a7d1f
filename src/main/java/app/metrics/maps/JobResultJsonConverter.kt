/*
 * Serializes a list of JobResult to one JSON text and parses it back. An empty list becomes "[]",
 * and "[]" gives an empty list.
 */
package app.metrics.maps

import app.job.JobType
import com.app.sdk.common.result.JobResult
import org.json.JSONArray
import org.json.JSONObject
import task.results.CoreResult
import task.results.SpeedResult

/**
 * map writes job results as a JSON array of their toJson objects; mapBack rebuilds each one from
 * its result_type (CORE gives a CoreResult, every other type a SpeedResult).
 */
class JobResultJsonConverter : TwoWayMapper<List<JobResult>, String> {

    /**
     * toJson must return valid JSON object text, since JSONObject throws JSONException on anything
     * else.
     */
    override fun map(input: List<JobResult>): String =
        JSONArray().apply { input.forEach { put(JSONObject(it.toJson())) } }.toString()

    override fun mapBack(input: String): List<JobResult> {
        val array = JSONArray(input)
        return (0 until array.length()).map { index ->
            with(array.getJSONObject(index)) {
                val resultType = getString("result_type")
                // Only data_end_point is optional; every other key read below throws JSONException
                // when it is absent.
                val dataEndpoint = if (has("data_end_point")) getString("data_end_point") else null
                if (resultType == JobType.CORE.name) {
                    CoreResult(getLong("id"), getLong("task_id"), getString("task_name"), resultType, dataEndpoint,
                        getString("device_sdk_int"), getString("app_version"))
                } else {
                    // A type text that names no SpeedTestType constant makes valueOf throw
                    // IllegalArgumentException.
                    SpeedResult(getLong("id"), getLong("task_id"), getString("task_name"), resultType, dataEndpoint,
                        SpeedResult.SpeedTestType.valueOf(getString("type")), getLong("speed"), getString("network_operator"))
                }
            }
        }
    }
}

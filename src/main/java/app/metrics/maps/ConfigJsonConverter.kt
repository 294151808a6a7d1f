/*
 * Serializes a ConfigResult to a JSON string and parses one back. Both directions use the same
 * envelope: a "content" object holding metadata plus a nested "config" object with optional
 * background, tasks, location and sdk_config sections. Optional sections that are absent come out
 * as nulls in the model and go in as missing keys in the JSON. Any parse problem is turned into a
 * Failure rather than thrown. The key names are written in mapBack and read in parseConfig
 * separately, so a new or renamed field needs matching edits in both places.
 */
package app.metrics.maps

import app.model.BackgroundConfig
import app.model.Config
import app.model.ConfigResult
import app.model.ConfigResult.Failure
import app.model.ConfigResult.Success
import app.model.LocationConfig
import app.model.SdkConfig
import app.model.Task
import app.model.TaskGroup
import app.model.TaskSchedule
import org.json.JSONArray
import org.json.JSONObject

/**
 * Here map goes String to ConfigResult and mapBack goes back, the reverse of the direction used by
 * the location and record converters.
 */
internal class ConfigJsonConverter : TwoWayMapper<String, ConfigResult> {
    /**
     * Only Success produces JSON. Every other ConfigResult becomes an empty string, which map
     * later turns into a Failure because it is blank.
     */
    override fun mapBack(input: ConfigResult): String = when (input) {
        is Success -> {
            val config = input.config

            // The outer object has only "content", matching the getJSONObject("content") lookup in
            // map.
            JSONObject().apply {
                put(
                    "content",
                    JSONObject().apply {
                        // These four metadata keys are read back with getString/getInt and passed
                        // to Config positionally in this same order.
                        put("lastModifiedAt", config.lastModifiedAt)
                        put("metaId", config.metaId)
                        put("config_id", config.configId)
                        put("config_hash", config.hash)

                        val taskGroup = config.taskGroup

                        // Holds the TaskGroup sections under "config", the object parseConfig
                        // receives.
                        val coreConfigJson = JSONObject().apply {
                            // A null background puts a null value, which org.json's put treats as
                            // removing the key. optJSONObject then yields null on the way back.
                            // When background is present, every key written here is later read
                            // with a required getter, so dropping one here makes map fail.
                            put("background", taskGroup.background?.let {
                                JSONObject().apply {
                                    put("udp_wifi_enabled", it.udpWifiEnabled)
                                    put(
                                        "location_expiration_duration_ms",
                                        it.locationExpirationDurationMs
                                    )
                                    put("udp_wifi_delay", it.udpWifiDelay)
                                    put("speed_oneshot_enabled", it.speedOneshotEnabled)
                                    put(
                                        "location_update_interval_ms",
                                        it.locationUpdateIntervalMs
                                    )
                                    put("speed_cell_period", it.speedCellPeriod)
                                    put("speed_wifi_enabled", it.speedWifiEnabled)
                                    // location_num_updates is the one Int in this block;
                                    // parseConfig reads it with getInt while the neighbouring
                                    // numeric fields use getLong.
                                    put("location_num_updates", it.locationNumUpdates)
                                    put("core_period_standard", it.corePeriodStandard)
                                    put(
                                        "location_update_fastest_interval_ms",
                                        it.locationUpdateFastestIntervalMs
                                    )
                                    put("core_max_period_check_ms", it.coreMaxPeriodCheckMs)
                                    put("core_period_faster", it.corePeriodFaster)
                                    put("core_delay_faster", it.coreDelayFaster)
                                    put(
                                        "fused_location_provider_enabled",
                                        it.fusedLocationProviderEnabled
                                    )
                                    put("speed_cell_enabled", it.speedCellEnabled)
                                    put("core_delay_fastest", it.coreDelayFastest)
                                    put("udp_wifi_period", it.udpWifiPeriod)
                                    put("crashreporter_enabled", it.crashreporterEnabled)
                                    put("udp_cell_enabled", it.udpCellEnabled)
                                    put("core_period_slower", it.corePeriodSlower)
                                    put("udp_cell_period", it.udpCellPeriod)
                                    put(
                                        "target_dt_delta_interval",
                                        it.targetDtDeltaInterval
                                    )
                                    put("core_session_enabled", it.coreSessionEnabled)
                                    put(
                                        "udp_probability_post_speed",
                                        it.udpProbabilityPostSpeed
                                    )
                                    put("core_enabled", it.coreEnabled)
                                    put("core_delay_slower", it.coreDelaySlower)
                                    put(
                                        "speed_oneshot_delay_ms",
                                        it.speedOneshotDelayMs
                                    )
                                    put(
                                        "location_power_balanced_probability",
                                        it.locationPowerBalancedProbability
                                    )
                                    put(
                                        "speed_wifi_period",
                                        it.speedWifiPeriod
                                    )
                                    put(
                                        "core_delay_standard",
                                        it.coreDelayStandard
                                    )
                                    put(
                                        "speed_wifi_delay",
                                        it.speedWifiDelay
                                    )
                                    put(
                                        "speed_cell_delay",
                                        it.speedCellDelay
                                    )
                                    put(
                                        "video_probability_post_speed",
                                        it.videoProbabilityPostSpeed
                                    )
                                    put(
                                        "core_period_fastest", it.corePeriodFastest
                                    )
                                    put(
                                        "udp_cell_delay",
                                        it.udpCellDelay
                                    )
                                    // Last background key; the set written here must match the
                                    // BackgroundConfig arguments in parseConfig one for one.
                                    put("in_call_enabled", it.inCallEnabled)
                                }
                            })

                            // A null task list removes the key, and parseConfig's optJSONArray
                            // turns that back into null, which is distinct from an empty list (an
                            // empty JSONArray round-trips as an empty list).
                            put("tasks", taskGroup.tasks?.let { tasks ->
                                JSONArray().apply {
                                    // Tasks are appended in list order, and parseConfig reads them
                                    // by index, so order is kept across a round trip.
                                    tasks.forEach { task ->
                                        val taskJson =
                                            JSONObject().apply {
                                                put("name", task.name)
                                                // A null endpoint drops the key. parseConfig checks
                                                // has("data_endpoint") and restores null in that
                                                // case.
                                                put(
                                                    "data_endpoint",
                                                    task.dataEndpoint
                                                )

                                                val schedule = task.schedule
                                                // Schedule is always written as a nested object
                                                // because parseConfig requires it; the three boolean
                                                // flags are written even though the reader would
                                                // default them.
                                                put("schedule", JSONObject().apply {
                                                    put(
                                                        "initial_delay_in_ms",
                                                        schedule.initialDelayInMs
                                                    )
                                                    put(
                                                        "repeat_period_in_ms",
                                                        schedule.repeatPeriodInMs
                                                    )
                                                    put(
                                                        "repeat_count",
                                                        schedule.repeatCount
                                                    )
                                                    put(
                                                        "backoff_enabled",
                                                        schedule.backoffEnabled
                                                    )
                                                    put(
                                                        "manual_execution",
                                                        schedule.manualExecution
                                                    )
                                                    put(
                                                        "consent_required",
                                                        schedule.consentRequired
                                                    )
                                                })
                                                // The three string lists go through toJsonArray and
                                                // come back through toStringList, both in index
                                                // order.
                                                put(
                                                    "jobs",
                                                    task.jobs.toJsonArray()
                                                )
                                                put(
                                                    "execution_triggers",
                                                    task.executionTriggers.toJsonArray()
                                                )

                                                put(
                                                    "interruption_triggers",
                                                    task.interruptionTriggers.toJsonArray()
                                                )

                                            }

                                        put(taskJson)
                                    }
                                }
                            })

                            // Location and sdk_config follow the same null-removes-key rule as
                            // background. Inside each, every field is required when the section
                            // exists.
                            put("location", taskGroup.location?.let { loc ->
                                JSONObject().apply {
                                    put("freshness_time_in_ms", loc.freshnessTimeInMs)
                                    put(
                                        "update_interval_ms",
                                        loc.updateIntervalMs
                                    )
                                    put(
                                        "distance_freshness_in_meters",
                                        loc.distanceFreshnessInMeters
                                    )
                                }
                            })

                            put("sdk_config", taskGroup.sdkConfig?.let { sdkConfig ->
                                JSONObject().apply {
                                    put(
                                        "current_sdk_enabled",
                                        sdkConfig.currentSdkEnabled
                                    )

                                    put(
                                        "new_sdk_enabled",
                                        sdkConfig.newSdkEnabled
                                    )
                                }
                            })
                        }

                        // Sits beside the metadata keys inside "content", not at the top level.
                        put("config", coreConfigJson)
                    })
            }.toString()
        }
        else -> ""
    }

    /**
     * Copies the strings in list order; an empty list gives an empty array.
     */
    private fun List<String>.toJsonArray(): JSONArray {
        return JSONArray().apply {
            forEach {
                put(it)
            }
        }
    }

    /**
     * Reads each element with getString from index 0 up; an empty array gives an empty list.
     */
    private fun JSONArray.toStringList(): ArrayList<String> {
        val list = ArrayList<String>()
        for (i in 0 until length()) {
            val string = getString(i)
            list.add(string)
        }
        return list
    }

    override fun map(input: String): ConfigResult {
        // Empty or whitespace-only input, including the "" that mapBack writes for non-Success
        // results, is rejected before any JSON parsing.
        return if (input.isBlank()) {
            Failure("Cannot construct config from blank string")
        } else {
            try {
                // A missing or non-object "content" throws here and is caught below.
                val json = JSONObject(input).getJSONObject("content")

                // Config is built from positional arguments: lastModifiedAt, metaId, config_id,
                // config_hash, then the parsed TaskGroup. Reordering either side breaks the
                // mapping silently when types match.
                Success(
                    Config(
                        json.getString("lastModifiedAt"),
                        json.getInt("metaId"),
                        json.getInt("config_id"),
                        json.getString("config_hash"),
                        parseConfig(json.getJSONObject("config"))
                    )
                )
            } catch (exception: Exception) {
                // Any exception, whether malformed JSON, a missing required key, or a wrong type
                // in any nested section, yields a Failure carrying the exception's text, so one
                // bad field discards the whole config.
                Failure(exception.toString())
            }
        }
    }

    /**
     * Builds each optional section independently: a section is null when its key is absent, but
     * once present, all of its required keys must be there or a JSONException propagates to map.
     */
    private fun parseConfig(jsonRoot: JSONObject): TaskGroup {
        val background = jsonRoot.optJSONObject("background")?.let { backgroundJson ->
            BackgroundConfig(
                udpWifiEnabled = backgroundJson.getBoolean("udp_wifi_enabled"),
                locationExpirationDurationMs = backgroundJson.getLong("location_expiration_duration_ms"),
                udpWifiDelay = backgroundJson.getLong("udp_wifi_delay"),
                speedOneshotEnabled = backgroundJson.getBoolean("speed_oneshot_enabled"),
                locationUpdateIntervalMs = backgroundJson.getLong("location_update_interval_ms"),
                speedCellPeriod = backgroundJson.getLong("speed_cell_period"),
                speedWifiEnabled = backgroundJson.getBoolean("speed_wifi_enabled"),
                locationNumUpdates = backgroundJson.getInt("location_num_updates"),
                corePeriodStandard = backgroundJson.getLong("core_period_standard"),
                locationUpdateFastestIntervalMs = backgroundJson.getLong("location_update_fastest_interval_ms"),
                coreMaxPeriodCheckMs = backgroundJson.getLong("core_max_period_check_ms"),
                corePeriodFaster = backgroundJson.getLong("core_period_faster"),
                coreDelayFaster = backgroundJson.getLong("core_delay_faster"),
                fusedLocationProviderEnabled = backgroundJson.getBoolean("fused_location_provider_enabled"),
                speedCellEnabled = backgroundJson.getBoolean("speed_cell_enabled"),
                coreDelayFastest = backgroundJson.getLong("core_delay_fastest"),
                udpWifiPeriod = backgroundJson.getLong("udp_wifi_period"),
                crashreporterEnabled = backgroundJson.getBoolean("crashreporter_enabled"),
                udpCellEnabled = backgroundJson.getBoolean("udp_cell_enabled"),
                corePeriodSlower = backgroundJson.getLong("core_period_slower"),
                udpCellPeriod = backgroundJson.getLong("udp_cell_period"),
                targetDtDeltaInterval = backgroundJson.getLong("target_dt_delta_interval"),
                coreSessionEnabled = backgroundJson.getBoolean("core_session_enabled"),
                udpProbabilityPostSpeed = backgroundJson.getLong("udp_probability_post_speed"),
                coreEnabled = backgroundJson.getBoolean("core_enabled"),
                coreDelaySlower = backgroundJson.getLong("core_delay_slower"),
                speedOneshotDelayMs = backgroundJson.getLong("speed_oneshot_delay_ms"),
                locationPowerBalancedProbability = backgroundJson.getLong("location_power_balanced_probability"),
                speedWifiPeriod = backgroundJson.getLong("speed_wifi_period"),
                coreDelayStandard = backgroundJson.getLong("core_delay_standard"),
                speedWifiDelay = backgroundJson.getLong("speed_wifi_delay"),
                speedCellDelay = backgroundJson.getLong("speed_cell_delay"),
                videoProbabilityPostSpeed = backgroundJson.getLong("video_probability_post_speed"),
                corePeriodFastest = backgroundJson.getLong("core_period_fastest"),
                udpCellDelay = backgroundJson.getLong("udp_cell_delay"),
                inCallEnabled = backgroundJson.getBoolean("in_call_enabled")
            )
        }

        // Each task needs name, schedule and the three string arrays; only data_endpoint and three
        // schedule flags may be missing.
        val tasks = jsonRoot.optJSONArray("tasks")?.let { tasksArray ->
            val tasks = ArrayList<Task>()

            for (i in 0 until tasksArray.length()) {
                val task = tasksArray.getJSONObject(i)

                tasks.add(
                    Task(
                        name = task.getString("name"),
                        dataEndpoint = if (task.has("data_endpoint")) task.getString("data_endpoint") else null,
                        schedule = TaskSchedule(
                            initialDelayInMs = task.getJSONObject("schedule")
                                .getLong("initial_delay_in_ms"),
                            repeatPeriodInMs = task.getJSONObject("schedule")
                                .getLong("repeat_period_in_ms"),
                            repeatCount = task.getJSONObject("schedule").getInt("repeat_count"),
                            backoffEnabled = task.getJSONObject("schedule")
                                .optBoolean("backoff_enabled", false),
                            manualExecution = task.getJSONObject("schedule")
                                .optBoolean("manual_execution", false),
                            consentRequired = task.getJSONObject("schedule")
                                .optBoolean("consent_required", true)
                        ),
                        jobs = task.getJSONArray("jobs").toStringList(),
                        executionTriggers = task.getJSONArray("execution_triggers").toStringList(),
                        interruptionTriggers = task
                            .getJSONArray("interruption_triggers")
                            .toStringList()
                    )
                )
            }

            tasks
        }

        // All three location values are required longs when the section exists.
        val location =
            jsonRoot.optJSONObject("location")?.let { locationObject ->
                LocationConfig(
                    freshnessTimeInMs = locationObject.getLong("freshness_time_in_ms"),
                    updateIntervalMs = locationObject.getLong("update_interval_ms"),
                    distanceFreshnessInMeters = locationObject.getLong("distance_freshness_in_meters")
                )
            }

        // Both flags are required when sdk_config is present.
        val sdkConfig = jsonRoot.optJSONObject("sdk_config")?.let { sdkConfigObject ->
            SdkConfig(
                currentSdkEnabled = sdkConfigObject.getBoolean("current_sdk_enabled"),
                newSdkEnabled = sdkConfigObject.getBoolean("new_sdk_enabled")
            )
        }

        // TaskGroup takes background, tasks, location, sdkConfig positionally in this order.
        return TaskGroup(
            background,
            tasks,
            location,
            sdkConfig
        )
    }
}

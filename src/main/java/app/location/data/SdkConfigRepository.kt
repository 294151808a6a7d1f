/*
 * Holds a front config, a back config and an enabled flag in memory, backed by key-value storage.
 * Configs are stored as strings under a key ending in the version name, and the two-way mapper
 * converts in both directions. Until loadConfigs runs, both configs are null and the flag is true.
 */
package app.location.data

import app.model.Config
import app.model.ConfigResult
import app.metrics.maps.TwoWayMapper
import app.storage.api.KeyValueRepository
import app.task.store.Storable
import java.util.concurrent.Executor

class SdkConfigRepository(
    val keyValueRepository: KeyValueRepository,
    private val configMapper: TwoWayMapper<String, ConfigResult>,
    private val executor: Executor
) : Storable {

    override var frontConfig: Config? = null
    var backConfig: Config? = null

    override fun loadConfigs() {
        backConfig = loadConfig("back")
        frontConfig = loadConfig("front")
        // Assigning through the setter also writes the flag back to storage on the executor.
        isEnabled = keyValueRepository.getBoolean("sdk_enabled", true)
    }

    override var isEnabled = true
        get() {
            // Reads the stored flag on the executor; the value read there is not used
            executor.execute {
                keyValueRepository.getBoolean("sdk_enabled", true)
            }

            return field
        }
        set(enabled) {
            // The field changes immediately and storage is written later on the executor, so a
            // read right after a set returns the new value.
            field = enabled
            executor.execute {
                keyValueRepository.putBoolean("sdk_enabled", enabled)
            }
        }

    fun loadConfig(configVersion: String): Config? {
        var configJSON = keyValueRepository.getString(
            "sdk_config_json-$configVersion"
            , null)
        var configResult: Config? = null
        // When nothing is stored under the key, the result stays null.
        if (configJSON != null) {
            var result = configMapper.map(configJSON)
            val config = result as ConfigResult.Success
            configResult = config.config
        }

        return configResult
    }

    /**
     * The saved config replaces the one held in memory under the same version.
     */
    override fun saveConfig(configVersion: String, configMapResponse: ConfigResult.Success) {
        // Any version other than front replaces the back config.
        if (configVersion == "front") frontConfig = configMapResponse.config else
        backConfig = configMapResponse.config

        var result = configMapper.mapBack(configMapResponse)
        // An empty mapped string is not stored, even though the in-memory config has already
        // changed.
        if (result.isNotEmpty()) {
            var key = "sdk_config_json-$configVersion"
            keyValueRepository.putString(key, result)
        }
    }
}

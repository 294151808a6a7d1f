package app.location.data

import app.config.model.Config
import app.config.model.ConfigResult
import app.metrics.maps.Mapper2
import app.storage.api.KeyValueRepository
import app.task.store.Storable
import java.util.concurrent.Executor

class SdkConfigRepository(
    private val keyValueRepository: KeyValueRepository,
    private val configMapper: Mapper2<String, ConfigResult>,
    private val executor: Executor
) : Storable {

    private var frontConfig: Config? = null
    private var backConfig: Config? = null
    private var enabled = true

    /**
     * When nothing is stored, both configs stay null and enabled defaults to true.
     */
    override fun loadConfigs() {
        backConfig = loadConfig("back")
        frontConfig = loadConfig("front")
        setEnabled(keyValueRepository.getBoolean("sdk_enabled", true))
    }

    override fun isEnabled(): Boolean {
        // Reads the stored flag on the executor; the value read there is not used
        executor.execute {
            keyValueRepository.getBoolean("sdk_enabled", true)
        }

        return enabled
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        executor.execute {
            keyValueRepository.putBoolean("sdk_enabled", enabled)
        }
    }

    override fun getFrontConfig(): Config? {
        return frontConfig
    }

    /**
     * Keys look like sdk_config_json-front. Stored JSON that does not map to ConfigResult.Success
     * throws on this cast.
     */
    fun loadConfig(configVersion: String): Config? {
        var configJSON = keyValueRepository.getString(
            "sdk_config_json-$configVersion"
            , null)
        var configResult: Config? = null
        if (configJSON != null) {
            var result = configMapper.fromJson(configJSON)
            val config = result as ConfigResult.Success
            configResult = config.config
        }

        return configResult
    }

    /**
     * Only backConfig changes in memory; frontConfig keeps its loaded value until loadConfigs runs
     * again.
     */
    override fun saveConfig(configVersion: String, configMapResponse: ConfigResult.Success) {
        backConfig = configMapResponse.config

        var result = configMapper.toJson(configMapResponse)
        // An empty serialization leaves the previously stored JSON untouched.
        if (result.isNotEmpty()) {
            var key = "sdk_config_json-$configVersion"
            keyValueRepository.putString(key, result)
        }
    }
}

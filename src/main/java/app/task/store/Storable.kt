package app.task.store

import app.model.Config
import app.model.ConfigResult

/**
 * Holds the SDK's configs and whether the SDK is enabled.
 */
interface Storable {
    var isEnabled: Boolean
    val frontConfig: Config?

    fun loadConfigs()

    fun saveConfig(configVersion: String, configMapResponse: ConfigResult.Success)
}

/*
 * Parses front config JSON, stores it when its hash changes, and reports the result to one
 * registered listener. applyConfig maps the string to a ConfigResult; on success it loads stored
 * configs if none is held, compares hashes with the stored front config, saves the new one under
 * the type key and passes its SDK config to the listener, or signals an error when that is null. A
 * parse failure only signals an error. addListener should be called before applyConfig, because
 * notifications made without a listener are dropped.
 */
package app.job.execution

import app.model.ConfigResult
import app.device.SdkLog
import app.metrics.maps.Mapper
import app.task.store.DeviceBootTimeTracker
import app.task.store.Storable

class FrontConfigInitialiser constructor(
    private val configMapper: Mapper<String, ConfigResult>,
    configRepository: Storable,
    dateTimeRepository: DeviceBootTimeTracker
) : ConfigInitialiser(configRepository, dateTimeRepository) {

    private val TAG = "FrontConfigInitialiser"

    override fun getType(): String {
        return CONFIG_KEY
    }

    private val CONFIG_KEY = "front"

    /**
     * Holds a single listener; each addListener call replaces the previous one.
     */
    private var configListener: ConfigInitialiser.Callback? = null
    override fun addListener(configListener: Callback) {
        this.configListener = configListener
    }

    override fun hasConfig(): Boolean {
        return configRepository.frontConfig != null
    }

    override fun applyConfig(configJson: String, forceUpdate: Boolean) {
        val configResult = configMapper.map(configJson)
        SdkLog.debug(TAG, configJson)
        when (configResult) {
            is ConfigResult.Success -> {
                if (!hasConfig()) {
                    configRepository.loadConfigs()
                }
                val currentConfig = configRepository.frontConfig
                // The same config hash is ignored unless forceUpdate is set.
                if (configResult.config.hash == currentConfig?.hash && !forceUpdate) {
                    SdkLog.debug(TAG, "No change to config. Ignoring.")
                } else {
                    SdkLog.debug(TAG, "Received newer config. Updating local config")
                    configRepository.saveConfig(getType(), configResult)
                    val frontConfig = configResult.config.taskGroup.sdkConfig
                    if (frontConfig != null) {
                        configListener?.onConfig(frontConfig)
                    } else {
                        configListener?.onError()
                    }
                }
            }

            is ConfigResult.Failure -> {
                configListener?.onError()
            }
        }
    }

    override fun syncTasks() {
    }
}

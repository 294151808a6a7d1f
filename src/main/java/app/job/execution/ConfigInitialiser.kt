package app.job.execution

import app.model.SdkConfig
import app.task.store.DeviceBootTimeTracker
import app.task.store.Storable

/**
 * An abstract class to initialise different types of configurations the SDK makes use of
 *
 *  Back Config  - config that initialises the tasks.
 *  The tasks are retrieved from the value in that config and set to the task scheduler.
 */
abstract class ConfigInitialiser(
    val configRepository: Storable,
    val dateTimeRepository: DeviceBootTimeTracker
) {

    interface Callback {
        fun onConfig(config: SdkConfig)

        fun onError()
    }

    /**
     * BackConfigInitialiser also uses this string as its save and timestamp key.
     */
    abstract fun getType(): String

    /**
     * When the flag is true, a config whose hash matches the stored one is still applied.
     */
    abstract fun applyConfig(configJson: String, updateEvenIfHashIsSame: Boolean)

    abstract fun addListener(callback: Callback)

    abstract fun syncTasks()

    abstract fun hasConfig(): Boolean
}

/*
 * Keeps the stored "back" config and the scheduled tasks in step. syncTasks checks the current
 * state. With no config, it loads the stored configs and falls back to the bundled raw resource.
 * With a config, it reschedules everything when no triggers are registered, or reloads the
 * resource when the config lists tasks but none are scheduled. Both resource paths go through
 * applyConfig, which maps the JSON, saves it when the hash changed or an overwrite is forced,
 * records the time and schedules the mapped tasks.
 */
package app.job.execution

import android.content.Context
import meteor.test.and.grade.internet.connection.speed.R
import app.device.SdkLog
import app.storage.file.FileKeyValueRepository
import app.metrics.maps.Mapper
import app.job.execution.Task as JobTask
import app.model.ConfigResult
import app.model.Task
import app.task.store.DeviceBootTimeTracker
import app.task.store.Storable
import app.task.store.TaskRepository
import app.task.store.TaskRepositoryApi
import app.trigger.TriggerRegistry
import app.location.data.SdkConfigRepository
import app.location.maps.TriggerList

/**
 * Initialiser for Config.
 */
class BackConfigInitialiser(
    private val context: Context,
    private val configMapper: Mapper<String, ConfigResult>,
    private val taskMapper: Mapper<Task, JobTask>,
    configRepository: Storable,
    private val taskScheduler: TaskScheduler,
    private val taskRepository: TaskRepositoryApi,
    private val triggerRegistry: TriggerRegistry,
    dateTimeRepository: DeviceBootTimeTracker
) : ConfigInitialiser(configRepository, dateTimeRepository) {

    /**
     * This one value serves as the getType result, the saveConfig key and the key for the stored
     * timestamp.
     */
    private val type = "back"

    override fun getType() = type

    override fun hasConfig(): Boolean {
        return (configRepository as SdkConfigRepository).backConfig != null
    }

    override fun syncTasks() {
        if (hasConfig()) {
            // A count of zero means the trigger list is empty, so a full reschedule is run instead
            // of checking tasks.
            val registeredTriggerCount = (triggerRegistry.dataSource as TriggerList).allTriggers().size
            if (registeredTriggerCount == 0) {
                // Re-schedule if there are no registered triggers.
                taskScheduler.rescheduleAll()
            }
            // Check if any tasks have been loaded.
            else {
                val tasks = (taskRepository as TaskRepository).getScheduledTasks()
                // The elvis binds before the comparison, so a null task list counts as zero. For
                // example, a config with 3 tasks and 0 scheduled tasks reloads the resource with
                // overwrite on, so an equal hash cannot block it.
                if ((configRepository as SdkConfigRepository).backConfig?.taskGroup?.tasks?.size ?: 0 > 0 && tasks.isEmpty()) {
                    // Only tasks are missing, restore them from the bundled config resource
                    loadConfigFromResource(overwrite = true)
                }
            }
        } else {
            // Stored configs are loaded first, so the resource is used only when nothing was
            // persisted.
            configRepository.loadConfigs()

            if (!hasConfig()) {
                // With no current config, the current hash is null and differs from any new hash,
                // so the resource is applied even without overwrite.
                loadConfigFromResource(overwrite = false)
            }
        }
    }

    override fun applyConfig(configJson: String, updateEvenIfHashIsSame: Boolean) {
        // Just Map it to the Internal Model
        val configResult = configMapper.map(configJson)

        SdkLog.debug("BackConfigInitialiser", configJson)

        when (configResult) {
            is ConfigResult.Success -> {
                // Loading first ensures a persisted config is compared, rather than being treated
                // as absent.
                if (!hasConfig()) configRepository.loadConfigs()

                val currentConfig = (configRepository as SdkConfigRepository).backConfig
                val newConfig = configResult.config

                // Check if stored config hash matches with the latest config.
                if (newConfig.hash != currentConfig?.hash || updateEvenIfHashIsSame) {
                    SdkLog.debug("BackConfigInitialiser", "Received newer config. Updating local config and tasks.")

                    // If config received by SDK has empty tasks
                    // restore only the taskGroup from existing back config.
                    val backConfig = (configRepository as SdkConfigRepository).backConfig

                    // A new config with a null or empty task list keeps the stored taskGroup. For
                    // example, if the stored group has 2 tasks, the saved config keeps those 2
                    // tasks.
                    val configToSave =
                        if (newConfig.taskGroup.tasks.isNullOrEmpty()) {
                            if (backConfig != null) {
                                newConfig.copy(taskGroup = backConfig.taskGroup)
                            } else {
                                newConfig
                            }
                        } else {
                            newConfig
                        }

                    // Save back config
                    configRepository.saveConfig(type, ConfigResult.Success(configToSave))

                    // Update local state
                    if (newConfig.hash.isNotEmpty()) {
                        // The current time is stored under the "back" key only when the new config
                        // carries a non-empty hash.
                        dateTimeRepository.currentTime().apply {
                            (configRepository.keyValueRepository as FileKeyValueRepository).putLong(type, this)
                        }
                    }

                    // Scheduling reads newConfig, not configToSave, so a restored taskGroup is
                    // saved but not rescheduled here. A null list skips scheduling; an empty one
                    // passes an empty list.
                    val tasks = newConfig.taskGroup.tasks
                    if (tasks != null) {
                        val rescheduledTasks = tasks.map {
                            taskMapper.map(it)
                        }

                        taskScheduler.scheduleTasks(rescheduledTasks)
                    }
                } else {
                    SdkLog.debug("BackConfigInitialiser", "No change to config. Ignoring.")
                }
            }
            is ConfigResult.Failure -> {
                // On failure, nothing is saved or scheduled.
                SdkLog.warn("BackConfigInitialiser", "Unable to initialise config", configResult.message)
            }
        }
    }

    override fun addListener(callback: ConfigInitialiser.Callback) {
        // Not used
    }

    /**
     * overwrite is passed as updateEvenIfHashIsSame, and use closes the reader after the whole
     * resource is read as text.
     */
    fun loadConfigFromResource(overwrite: Boolean) {
        val jsonFromFile = context.resources.openRawResource(R.raw.task_config)
            .bufferedReader().use { it.readText() }
        applyConfig(jsonFromFile, overwrite)
    }

}

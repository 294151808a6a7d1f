/*
 * Keeps the shared trigger list, the receiver registry and each trigger's listener in step as
 * tasks come and go. Registering adds unseen triggers to the list and receivers and wires their
 * data sources to the TriggerSlot listener; unregistering reverses this. Every change locks the
 * data source, which must be a TriggerList.
 */
package app.trigger

import app.device.SdkLog
import app.job.execution.Task
import app.location.maps.TriggerList
import app.receivers.ReceiverRegistry
import app.task.store.TaskRepository
import app.task.store.TaskRepositoryApi

class TriggerRegistry(
        val dataSource: TriggerDataSource,
        private val triggerMonitor: TriggerSlot,
        private val initialTriggers: List<Trigger>,
        private val receiverRegistry: ReceiverRegistry,
        private val taskRepository: TaskRepositoryApi
) {

    fun registerTask(task: Task) {
        // Triggers already in the list are not added again, so a trigger shared by two tasks is
        // registered once.
        registerTriggers(task.executeTriggers, true)
        registerTriggers(task.interruptionTriggers, true)
    }

    fun unregisterTask(task: Task) {
        unregisterTriggers(task.executeTriggers, false)
        unregisterTriggers(task.interruptionTriggers, false)
    }

    fun clearTriggers() {
        synchronized(dataSource) {
            unregisterTriggers((dataSource as TriggerList).allTriggers(), true)
        }
    }

    fun registerInitialTriggers() {
        synchronized(dataSource) {
            val triggers = mutableListOf<Trigger>()

            (dataSource as TriggerList).let {
                triggers.addAll(it.allTriggers())
            }

            triggers.apply {
                addAll(initialTriggers)
            }

            // Stored and initial triggers only get their listener set here; none are added to the
            // list or registered with receivers.
            registerTriggers(triggers, false)
        }
    }

    /**
     * Triggers stored by an earlier process have no receiver in this one. They are dropped, so
     * that scheduling their tasks again registers them anew.
     */
    fun unregisterInitialTriggers() {
        synchronized(dataSource) {
            unregisterTriggers((dataSource as TriggerList).allTriggers(), true)
        }
    }

    fun unregisterTriggers(triggers: List<Trigger>, forceRemove: Boolean) {
        synchronized(dataSource) {
            triggers.forEach {
                val repository = taskRepository as TaskRepository
                val taskCount =
                        repository.countMatchingTags(repository.getRunningTasks(), it) +
                                repository.countMatchingTags(repository.getScheduledTasks(),
                                        it)

                // The count covers running plus scheduled tasks tagged with this trigger. A count
                // of 1 means only the departing task uses it; a count of 2 (1+1) or 0 keeps it
                // registered. forceRemove drops it regardless.
                if (taskCount == 1 || forceRemove) {
                    SdkLog.debug(TAG, "Unregistering trigger ${it.javaClass.simpleName}")
                    (dataSource as TriggerList).removeTrigger(it)
                    receiverRegistry.unregisterTrigger(it)
                    it.triggerDataSource.triggerListener = null
                }
            }
        }
    }

    fun registerTriggers(triggers: List<Trigger>, registerNew: Boolean) {
        synchronized(dataSource) {
            triggers.forEach {

                if (registerNew && !(dataSource as TriggerList).containsTrigger(it)) {
                    (dataSource as TriggerList).addTrigger(it)
                    receiverRegistry.registerTrigger(it)
                }

                // An existing listener is kept, so a data source is not rewired once set;
                // unregistering clears it to null.
                if (it.triggerDataSource.triggerListener == null) {
                    it.triggerDataSource.triggerListener = triggerMonitor.listener
                }
            }
        }
    }

    companion object {
        const val TAG = "TriggerRegistry"
    }
}

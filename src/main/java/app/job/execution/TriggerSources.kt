/*
 * Bundles a boot-time tracker, a network-connection data source and a power-connected trigger, so
 * the three can be passed around as one value.
 */
package app.job.execution

import app.location.data.NetworkConnectionDataSource
import app.task.store.DeviceBootTimeTracker
import app.trigger.Trigger

class TriggerSources(val dateTimeRepository: DeviceBootTimeTracker, val wifiConnectedStateTriggerDataSource: NetworkConnectionDataSource, val powerConnectedTrigger: Trigger)

package app.job.execution

import app.location.data.ChargingStateDataSource
import app.location.data.NetworkConnectionDataSource
import app.task.store.DeviceBootTimeTracker

/**
 * What the backoff window depends on: the clock, Wi-Fi connection and power.
 */
class TaskExecuteExponentialBackoff(
    val dateTimeRepository: DeviceBootTimeTracker,
    val networkStateRepository: NetworkConnectionDataSource,
    val powerStateRepository: ChargingStateDataSource
)

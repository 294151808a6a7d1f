/*
 * Stamps the current wall-clock time as the boot time, holding it in bootTime (-1 until recorded)
 * and saving it under a fixed key.
 */
package app.task.store

import app.storage.api.KeyValueRepository

class DeviceBootTimeTracker constructor(
    private val keyValueRepository: KeyValueRepository
) {
    var bootTime = -1L

    fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    fun recordBootTime() {
        bootTime = currentTime()
        keyValueRepository.putLong("device_boot_time", bootTime)
    }

}

/*
 * Returns a device id that is created once and then read back from key-value storage under a
 * single key. The first read builds the id from the current time and random characters and saves
 * it. Later reads, including those through the deviceIdTime property, return the stored value.
 */
package app.location.data

import app.device.SdkLog
import app.storage.api.KeyValueRepository
import app.task.store.DeviceBootTimeTracker
import java.util.Random

class InstallationInfoRepository (
    private val repository: KeyValueRepository,
    private val dateTimeRepository: DeviceBootTimeTracker
) {

    fun getOrCreateDeviceId(): String {
        var id = repository.getString("DEVICE_ID_TIME", null)
        // A stored empty string counts as missing and is replaced by a newly generated id.
        if (id == null || id.isEmpty()) {
            var idGenerated: String = generateDeviceId()

            SdkLog.debug("InstallationInfoRepository", "Generate device id - $idGenerated")

            saveDeviceIdTime(idGenerated)
            id = idGenerated
        } else {
            SdkLog.debug("InstallationInfoRepository", "Device id - $id")
        }

        return id
    }

    fun saveDeviceIdTime(generatedDeviceIdTime: String) {
        repository.putString("DEVICE_ID_TIME", generatedDeviceIdTime)
    }

    /**
     * Reading this property can write to storage, because it creates and saves the id when none is
     * stored.
     */
    var deviceIdTime: String
        get() = getOrCreateDeviceId()
        set(value) = saveDeviceIdTime(value)

    private fun generateDeviceId(): String {
        val currentTimeStamp = dateTimeRepository.currentTime().toString()

        var keyLength = 8
        val tempId =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        val builder = StringBuilder(keyLength)
        val random = Random()
        repeat(keyLength) { builder.append(tempId[random.nextInt(tempId.length)]) }
        // Example: a current time of 12345 gives 12345_ followed by eight characters, each drawn
        // from the 62 digits and letters.
        return "${currentTimeStamp}_${builder}"
    }
}

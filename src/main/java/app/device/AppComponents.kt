/*
 * Groups the device, telephony, host application, boot time, installation, config and settings
 * dependencies into one holder whose properties are fixed at construction.
 */
package app.device

import app.location.data.InstallationInfoRepository
import app.task.store.DeviceBootTimeTracker
import app.task.store.SettingsHolder
import app.task.store.Storable

class AppComponents(
    val deviceHardware: DeviceHardware,
    val telephony: Telephony,
    val parentApplication: ParentApplication,
    val dateTimeRepository: DeviceBootTimeTracker,
    val installationInfoRepository: InstallationInfoRepository,
    val configRepository: Storable,
    val secureInfoRepository: SettingsHolder
)

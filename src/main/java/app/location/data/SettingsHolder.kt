package app.location.data

import app.config.model.Settings
import app.task.store.Dispatchable

class SettingsHolder : Dispatchable {
    /**
     * Starts with all three flags false until other settings are assigned.
     */
    var settings: Settings = Settings(false, false, false)
}

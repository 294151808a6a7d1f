/*
 * Holds location settings, starting with a LocationState built from three false values.
 */
package app.location.data

import app.metrics.model.LocationState
import app.task.store.Dispatchable

class SettingsHolder : Dispatchable {
    var locationSettings: LocationState = LocationState(false, false, false)
}

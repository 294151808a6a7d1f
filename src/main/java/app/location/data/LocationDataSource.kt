/*
 * Base class for location data items, holding the Listeners repository passed in.
 */
package app.location.data

import app.location.maps.DataItem
import app.task.store.Listeners

abstract class LocationDataSource(val locationRepository: Listeners) : DataItem()

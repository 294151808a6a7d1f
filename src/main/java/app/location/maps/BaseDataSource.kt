/*
 * notifyChanged just calls updateDataSource, which makes the listener recheck triggers.
 */
package app.location.maps

/**
 * A data source that holds a device state and notifies when it changes.
 */
abstract class BaseDataSource : DataItem() {
    fun notifyChanged() = updateDataSource()
}

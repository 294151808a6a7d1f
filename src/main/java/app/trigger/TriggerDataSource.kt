package app.trigger

/**
 * Marker.
 */
interface TriggerDataSource

package app.task.store

/**
 * Marker interface for the store of job parameters.
 */
interface JobStore

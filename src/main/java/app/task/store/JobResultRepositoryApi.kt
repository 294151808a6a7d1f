package app.task.store

/**
 * Declares no members, so callers holding this type can call nothing.
 */
interface JobResultRepositoryApi

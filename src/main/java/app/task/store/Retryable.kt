package app.task.store

import app.sdk.core.domain.model.Measurement

/**
 * Lists the stored tasks and results.
 */
interface Retryable {
    fun getAllTasks(): List<Measurement>
}

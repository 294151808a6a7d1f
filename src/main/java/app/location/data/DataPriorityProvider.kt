/*
 * Supplies a priority; getPriority always returns Priority.LOW.
 */
package app.location.data

import scheduling.model.Priority

class DataPriorityProvider {

    fun getPriority(): Priority {
        return Priority.LOW
    }
}

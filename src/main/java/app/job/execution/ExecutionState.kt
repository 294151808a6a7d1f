/*
 * Outcomes ExecutionChecker returns to say whether, when or why a task runs.
 */
package app.job.execution

enum class ExecutionState {
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    EXECUTE_LATER,
    WAITING_FOR_TRIGGERS,
    SCHEDULE,
    DO_NOTHING,
    DO_NOT_HAVE_CONSENT
}

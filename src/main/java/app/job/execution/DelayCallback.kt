package app.job.execution

/**
 * Receives the new delay in milliseconds whenever it is updated.
 */
interface DelayCallback {
    fun onDelayUpdated(delayMs: Long)
}

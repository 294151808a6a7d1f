/*
 * Reports every uncaught exception first, then passes it on to whatever default handler existed
 * when this instance was built.
 */
package sdk.core.crash

import app.logging.listener.SdkListener

/**
 * Hands every uncaught exception to the crash reporter, then to the handler that was set before.
 */
class CrashHandler(private val crashReporter: SdkListener) : Thread.UncaughtExceptionHandler {

    /**
     * This is read once, at construction. Any handler installed later is not chained. If it was
     * null, nothing runs after the reporter.
     */
    private val previousHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        crashReporter.logException(throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}

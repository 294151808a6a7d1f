package app.device;

import android.content.Intent;
import android.os.Bundle;
import app.logging.listener.SdkListener;

/**
 * Entry point for SDK logging throughout the library.
 *
 * <p>All SDK code should route diagnostics through this helper so that log
 * levels and formatting remain consistent. Calls are filtered based on the
 * {@link DebugConfig#debugEnabled} flag.</p>
 *
 * @see SdkLogger for the concrete implementation that emits to Android logs
 * @see DebugConfig for the configuration of debug output
 */
public class SdkLog {
    /**
     * All static helpers delegate to whatever instance is assigned here, so replacing it redirects
     * every SDK log call.
     */
    public static SdkLogger logger = new SdkLogger();
    public static SdkListener listener = null;

    /**
     * Logs a debug message.
     *
     * @param componentName identifier describing the emitting component
     * @param messageParts message body parts that will be joined and logged
     */
    public static void debug(String componentName, Object... messageParts) {
        // Checking the flag here avoids the call entirely when logging is off; SdkLogger checks
        // the same flag again.
        if(DebugConfig.debugEnabled) {
            logger.debug(componentName, messageParts);
        }
    }

    /**
     * Logs a warning message.
     *
     * @param componentName identifier describing the emitting component
     * @param messageParts message body parts that will be joined and logged
     */
    public static void warn(String componentName, Object... messageParts) {
        if(DebugConfig.debugEnabled) {
            logger.warn(componentName, messageParts);
        }
    }

    public static void warning(String componentName, Object... messageParts) {
        warn(componentName, messageParts);
    }

    /**
     * Logs the throwable as an error and hands it to the listener, when one is set.
     */
    public static void logException(String componentName, Throwable exception) {
        error(componentName, exception);
        if (listener != null) {
            listener.logException(exception);
        }
    }

    /**
     * Logs an error without a throwable payload.
     *
     * @param componentName identifier describing the emitting component
     * @param message human readable error description
     */
    public static void error(String componentName, String message) {
        if(DebugConfig.debugEnabled) {
            // The message is passed as the error code, so a null message gives an empty body.
            logger.error(componentName, null, message);
        }
    }

    /**
     * Logs an error including the originating {@link Throwable}.
     *
     * @param componentName identifier describing the emitting component
     * @param exception throwable associated with the error
     */
    public static void error(String componentName, Throwable exception) {
        if(DebugConfig.debugEnabled) {
            // The empty message leaves only the throwable and its localized message in the output.
            logger.error(componentName, exception, "");
        }
    }

    /**
     * Logs an error including both a {@link Throwable} and a descriptive message.
     *
     * @param componentName identifier describing the emitting component
     * @param exception throwable associated with the error (nullable)
     * @param message human readable error description
     */
    public static void error(String componentName, Throwable exception, String message) {
        if(DebugConfig.debugEnabled) {
            logger.error(componentName, exception, message);
        }
    }

    /**
     * Emits every extra contained in the supplied {@link Intent}.
     *
     * @param componentName identifier describing the emitting component
     * @param intent source intent whose extras will be logged
     */
    public static void logIntent(String componentName, Intent intent) {
        if (DebugConfig.debugEnabled) {
            logger.debug(componentName, "########## Intent start");
            // The intent must not be null. Without extras, only the start and end markers are
            // written.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key: extras.keySet()) {
                    // Each extra gets its own entry, and the value is turned into text by
                    // concatenation, so a null value appears as "null".
                    logger.debug(componentName, "[" + key + "=" + extras.get(key) + "]");
                }
            }
            logger.debug(componentName, "########## Intent end");
        }
    }

}

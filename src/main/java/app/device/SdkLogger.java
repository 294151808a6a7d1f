package app.device;

import android.util.Log;

/**
 * Logging sink for the SDK.
 *
 * <p>The class centralises how the SDK formats and writes messages to Android's
 * logging facilities. Debug output is split at line breaks and into chunks of at
 * most {@link #MAX_LOG_STRING} characters; debug and error output is prefixed
 * with the SDK namespace.</p>
 *
 * @see SdkLog for the high level helpers that call into this sink
 */
public class SdkLogger {
    /**
     * Debug bodies are cut into chunks of at most this many characters, so a 9000-character line
     * is written as 4000, 4000 and 1000.
     */
    private static final int MAX_LOG_STRING = 4000;
    private static final String PACKAGE_NAME = "SampleSdk.";

    /**
     * Emits {@code DEBUG} level output when logging is enabled.
     *
     * @param componentName short component identifier appended to {@link #PACKAGE_NAME}
     * @param messageParts parts concatenated into the final body of the log entry
     */
    public void debug(String componentName, Object... messageParts) {

        if (!DebugConfig.debugEnabled) {
            if (!DebugConfig.debugEnabled) {
                return;
            }
        }

        // With no parts the joined body is empty, the loop below never runs and nothing is logged.
        String logMessage = join(messageParts);
        int messageLength = logMessage.length();
        int startPosition = 0;
        while(startPosition < messageLength) {
            // Each outer pass handles one line, ending at the next line break or at the end of the
            // body.
            int nextLinePosition = logMessage.indexOf('\n', startPosition);
            if(nextLinePosition == -1) {
                nextLinePosition = messageLength;
            }
            // One chunk is written before the end check, so an empty line between two adjacent
            // line breaks still produces one empty log entry.
            while(true) {
                int charactersRemainingOnLine = nextLinePosition - startPosition;
                int endPosition = startPosition + Math.min(charactersRemainingOnLine, MAX_LOG_STRING);
                Log.d(PACKAGE_NAME + componentName, logMessage.substring(startPosition, endPosition));
                if(endPosition >= nextLinePosition) {
                    break;
                }
                startPosition = endPosition;
            }
            // skip the line break itself
            startPosition = nextLinePosition + 1;
        }

    }

    /**
     * Emits warning level output when logging is enabled. The tag is used as given, without prefix.
     *
     * @param componentName short component identifier
     * @param messageParts parts concatenated into the final body of the log entry
     */
    public void warn(String componentName, Object... messageParts) {
        if(DebugConfig.debugEnabled) {
            Log.w(componentName, join(messageParts));
        }
    }

    /**
     * Convenience method to place an error message in android logcat window.
     *
     * @param componentName short component identifier appended to {@link #PACKAGE_NAME}
     * @param e throwable associated with the error (nullable)
     * @param errorCode message object logged as text (nullable)
     */
    public void error(String componentName, Throwable e, Object errorCode) {
        if(DebugConfig.debugEnabled) {

            // The body comes from errorCode's text, or is empty when errorCode is null.
            Object[] logData = new Object[1];
            if(errorCode != null) {
                logData[0] = errorCode.toString();
            } else {
                logData[0] = "";
            }

            if(!DebugConfig.debugEnabled)
                return;

            String logMessage = join(logData);

            if(e == null) {
                android.util.Log.e(PACKAGE_NAME + componentName, logMessage, null);
            } else {

                // The stack trace goes with the throwable. Its localized message, when present, is
                // logged again as a separate entry.
                android.util.Log.e(PACKAGE_NAME + componentName, logMessage, e);

                // in case there is some info to display
                if(e.getLocalizedMessage() != null) {
                    Log.e(PACKAGE_NAME + componentName, e.getLocalizedMessage());
                }

            }
        }
    }

    /**
     * Every part, including the last, is followed by one space, and null parts appear as "null".
     * For example, join("a", 1) gives "a 1 ".
     */
    public final String join(Object... messageParts) {
        StringBuilder logMessage = new StringBuilder();

        for(Object part : messageParts) {
            logMessage.append(part).append(" ");
        }

        return logMessage.toString();
    }
}

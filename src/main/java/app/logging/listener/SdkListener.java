package app.logging.listener;

/**
 * Listener for SDK error reports: exceptions and messages.
 */
public interface SdkListener {

    void logException(Throwable throwable);

    void log(String message);

    /**
     * Reports a message that tells of an error; it is logged as any other message.
     */
    default void report(String message) {
        log(message);
    }
}

package app.device;

/**
 * Switch deciding whether SDK logging is enabled.
 *
 * @see SdkLog for how the flag is consumed by the logging helpers.
 */
public final class DebugConfig {

    /**
     * Switch guarding SDK logs.
     */
    public static final boolean debugEnabled = Boolean.parseBoolean("true");
}

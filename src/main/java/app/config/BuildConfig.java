package app.config;

/**
 * Build flags of the SDK, as a build would generate them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}

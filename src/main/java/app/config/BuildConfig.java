package app.config;

/**
 * Build flags of the SDK.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}

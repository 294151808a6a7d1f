/*
 * One shared instance that reads the version from the currently active settings on every call, so
 * nothing is cached here.
 */
package sdk.measurement.core.config.remote;

import app.config.ConfigManager;

/**
 * The measurement SDK's remote settings as the app sees them: their "version".
 */
public class RemoteConfig {
    public static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    public int getVersion() {
        // optInt gives 0 when version is absent or cannot be read as an int.
        return ConfigManager.getInstance().settings.getCurrent().json.optInt("version");
    }
}

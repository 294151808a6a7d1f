/*
 * A process-wide singleton reads the snapshot switch from the JSON of whichever Config is assigned
 * to it. With no Config, or no such key, it reports false.
 */
package app.collect;

import app.config.Config;

/**
 * Whether the snapshot collection runs: the settings' "snapshot_enabled".
 */
public class CollectionController {
    public Config config;

    public static class InstanceHolder {
        public static final CollectionController INSTANCE = new CollectionController();
    }

    public boolean isEnabled() {
        return config != null && config.settings.json.optBoolean("snapshot_enabled");
    }
}

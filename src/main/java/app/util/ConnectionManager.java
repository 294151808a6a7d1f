/*
 * Only a shared instance, created when InstanceHolder is first used.
 */
package app.util;

/**
 * The device's connections, as the operator manager follows them.
 */
public class ConnectionManager {
    public static class InstanceHolder {
        public static final ConnectionManager INSTANCE = new ConnectionManager();
    }
}

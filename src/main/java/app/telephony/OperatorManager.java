/*
 * Holds a shared instance whose connectionManager stays null until attach is called. A later
 * attach replaces the earlier manager.
 */
package app.telephony;

import app.util.ConnectionManager;

/**
 * The mobile operators, over the connections of the ConnectionManager it is attached to.
 */
public class OperatorManager {
    public ConnectionManager connectionManager;

    public static class InstanceHolder {
        public static final OperatorManager INSTANCE = new OperatorManager();
    }

    public void attach(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }
}

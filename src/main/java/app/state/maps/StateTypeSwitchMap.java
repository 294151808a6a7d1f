/*
 * Maps six BroadcastReceiverType constants to case numbers 1 to 6 by ordinal, built once when the
 * class is first used.
 */
package app.state.maps;

// Ordinal lookup used by switch statements over BroadcastReceiverType
public final class StateTypeSwitchMap {
    /**
     * Case numbers follow the order listed below, not the enum's own ordinals; an unlisted
     * constant keeps 0 and matches no case.
     */
    public static final int[] broadcastReceiverTypeMap = new int[BroadcastReceiverType.values().length];
    static {
        broadcastReceiverTypeMap[BroadcastReceiverType.BATTERY_STATE.ordinal()] = 1;
        broadcastReceiverTypeMap[BroadcastReceiverType.CALL_STATE.ordinal()] = 2;
        broadcastReceiverTypeMap[BroadcastReceiverType.DEVICE_SHUTDOWN.ordinal()] = 3;
        broadcastReceiverTypeMap[BroadcastReceiverType.POWER_STATE.ordinal()] = 4;
        broadcastReceiverTypeMap[BroadcastReceiverType.SCREEN_STATE.ordinal()] = 5;
        broadcastReceiverTypeMap[BroadcastReceiverType.WIFI_STATE.ordinal()] = 6;
    }
}

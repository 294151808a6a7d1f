/*
 * Assigns case numbers 1 to 18 to EventType constants through their ordinals, covering network,
 * lifecycle, device and location events in one table built when the class is first used.
 */
package app.location.maps;

// Ordinal lookup used by switch statements over EventType
public final class NetworkEventSwitchMap {
    public static final int[] eventTypeMap = new int[EventType.values().length];
    static {
        // Numbers here differ from EventTypeSwitchMap's for the same enum; for example, WIFI_ON is
        // 5 here and 1 there. A value from one table therefore only fits switches written against
        // that table.
        eventTypeMap[EventType.NETWORK_TRAFFIC.ordinal()] = 1;
        eventTypeMap[EventType.APP_LIFECYCLE.ordinal()] = 2;
        eventTypeMap[EventType.WIFI_CONNECTED.ordinal()] = 3;
        eventTypeMap[EventType.WIFI_DISCONNECTED.ordinal()] = 4;
        eventTypeMap[EventType.WIFI_ON.ordinal()] = 5;
        eventTypeMap[EventType.WIFI_OFF.ordinal()] = 6;
        eventTypeMap[EventType.POWER_CONNECTED.ordinal()] = 7;
        eventTypeMap[EventType.POWER_DISCONNECTED.ordinal()] = 8;
        eventTypeMap[EventType.DEVICE_BOOT.ordinal()] = 9;
        eventTypeMap[EventType.DEVICE_SHUTDOWN.ordinal()] = 10;
        eventTypeMap[EventType.BATTERY_LOW.ordinal()] = 11;
        eventTypeMap[EventType.BATTERY_OK.ordinal()] = 12;
        eventTypeMap[EventType.SCREEN_ON.ordinal()] = 13;
        eventTypeMap[EventType.SCREEN_OFF.ordinal()] = 14;
        eventTypeMap[EventType.ON_CALL.ordinal()] = 15;
        eventTypeMap[EventType.NOT_ON_CALL.ordinal()] = 16;
        eventTypeMap[EventType.LOCATION_HAS_IMPROVED.ordinal()] = 17;
        eventTypeMap[EventType.LOCATION_EXPIRED.ordinal()] = 18;
    }
}

/*
 * Translates an EventType into a fixed case number, 1 to 13, by indexing eventTypeMap with the
 * constant's ordinal; the static initializer fills the table once, when the class is first used.
 */
package app.events.maps;

import app.location.maps.EventType;

// Ordinal lookup used by switch statements over EventType
public final class EventTypeSwitchMap {
    /**
     * Sized by the enum's constant count so every ordinal indexes in range; unlisted constants
     * such as DEVICE_BOOT stay 0 and fall to a switch's default.
     */
    public static final int[] eventTypeMap = new int[EventType.values().length];
    static {
        eventTypeMap[EventType.WIFI_ON.ordinal()] = 1;
        eventTypeMap[EventType.WIFI_OFF.ordinal()] = 2;
        eventTypeMap[EventType.WIFI_CONNECTED.ordinal()] = 3;
        eventTypeMap[EventType.WIFI_DISCONNECTED.ordinal()] = 4;
        eventTypeMap[EventType.POWER_CONNECTED.ordinal()] = 5;
        eventTypeMap[EventType.POWER_DISCONNECTED.ordinal()] = 6;
        eventTypeMap[EventType.DEVICE_SHUTDOWN.ordinal()] = 7;
        eventTypeMap[EventType.BATTERY_LOW.ordinal()] = 8;
        eventTypeMap[EventType.BATTERY_OK.ordinal()] = 9;
        eventTypeMap[EventType.SCREEN_ON.ordinal()] = 10;
        eventTypeMap[EventType.SCREEN_OFF.ordinal()] = 11;
        eventTypeMap[EventType.ON_CALL.ordinal()] = 12;
        eventTypeMap[EventType.NOT_ON_CALL.ordinal()] = 13;
    }
}

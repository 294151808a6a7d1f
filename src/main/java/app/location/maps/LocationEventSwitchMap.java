package app.location.maps;

// Ordinal lookup used by switch statements over the location EventTypes
public final class LocationEventSwitchMap {
    /**
     * Only two cases; any other EventType keeps 0 and matches no case.
     */
    public static final int[] locationEventMap = new int[EventType.values().length];
    static {
        locationEventMap[EventType.LOCATION_HAS_IMPROVED.ordinal()] = 1;
        locationEventMap[EventType.LOCATION_EXPIRED.ordinal()] = 2;
    }
}

package app.location.maps;

// Ordinal lookup used by switch statements over LocationEvent
public final class LocationEventSwitchMap {
    /**
     * Only two cases; any other LocationEvent keeps 0 and matches no case.
     */
    public static final int[] locationEventMap = new int[LocationEvent.values().length];
    static {
        locationEventMap[LocationEvent.LOCATION_HAS_IMPROVED.ordinal()] = 1;
        locationEventMap[LocationEvent.LOCATION_EXPIRED.ordinal()] = 2;
    }
}

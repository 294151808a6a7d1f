/*
 * Holds what is needed to store a routine: its name, the event that starts it, the measurement it
 * takes, the repeat interval in milliseconds and an optional stop event. All of these are public
 * final fields fixed by the constructor.
 */
package app.routine;

import app.measurement.MeasurementType;
import app.schedule.EventRegistry.Event;

/**
 * A routine to store: it runs the measurement on the event, every interval ms when the interval is
 * above 0, until stopEvent (if any) interrupts it.
 */
public class RoutineDefinition {
    public final String name;
    public final Event event;
    public final MeasurementType measurement;
    public final long interval;
    public final Event stopEvent;

    public RoutineDefinition(String name, Event event, MeasurementType measurement, long interval, Event stopEvent) {
        this.name = name;
        this.event = event;
        this.measurement = measurement;
        this.interval = interval;
        this.stopEvent = stopEvent;
    }
}

/*
 * Adds a period in ms; TimeBasedTrigger.start repeats the alarm only when it is above 0.
 */
package app.schedule;

import app.schedule.EventRegistry.Event;

/**
 * A routine run every interval ms.
 */
public class IntervalRoutine extends Routine {
    public final long interval;

    public IntervalRoutine(String name, Event event, long interval) {
        super(name, event);
        this.interval = interval;
    }
}

/*
 * Names a routine and its event; EventRegistry and TimeBasedTrigger key their map, set and alarms
 * by that name.
 */
package app.schedule;

import app.schedule.EventRegistry.Event;

/**
 * A routine as it is scheduled: its name and the event that runs it.
 */
public class Routine {
    public final String name;
    public final Event event;

    public Routine(String name, Event event) {
        this.name = name;
        this.event = event;
    }
}

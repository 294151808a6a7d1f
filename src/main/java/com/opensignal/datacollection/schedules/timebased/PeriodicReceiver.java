/*
 * A single shared time-based trigger, reachable as instance or through getInstance, whose only own
 * behaviour is to report PERIODIC as its event.
 */
package com.opensignal.datacollection.schedules.timebased;

import app.schedule.EventRegistry.Event;
import app.schedule.TimeBasedTrigger;

/**
 * Fires PERIODIC for each interval routine, on its interval.
 */
public class PeriodicReceiver extends TimeBasedTrigger {
    public static final PeriodicReceiver instance = new PeriodicReceiver();

    public static PeriodicReceiver getInstance() {
        return instance;
    }

    @Override
    public Event getEvent() {
        return Event.PERIODIC;
    }
}

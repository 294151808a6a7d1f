/*
 * A single shared time-based trigger, reachable as instance or through getInstance, whose only own
 * behaviour is to report ONE_SHOT as its event.
 */
package com.opensignal.datacollection.schedules.timebased;

import app.schedule.EventRegistry.Event;
import app.schedule.TimeBasedTrigger;

/**
 * Fires ONE_SHOT once for each routine started on it.
 */
public class OneShotReceiver extends TimeBasedTrigger {
    public static final OneShotReceiver instance = new OneShotReceiver();

    public static OneShotReceiver getInstance() {
        return instance;
    }

    @Override
    public Event getEvent() {
        return Event.ONE_SHOT;
    }
}

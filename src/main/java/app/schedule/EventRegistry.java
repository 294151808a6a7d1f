/*
 * Keeps the scheduled routines by name and the registered state of each event. schedule stores the
 * routine, flags its event and starts the event's receiver if it has one. cancel drops the routine
 * and, for time-based receivers, its alarm. The flags live on the enum constants, so they are
 * shared across the whole process rather than held per registry.
 */
package app.schedule;

import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The events routines run on, and the routines scheduled on their triggers.
 */
public class EventRegistry {
    /**
     * Keyed by routine name, so scheduling a second routine with the same name replaces the first;
     * ConcurrentHashMap rejects a null name with NullPointerException.
     */
    public final Map<String, Routine> scheduled = new ConcurrentHashMap<>();

    public enum Event {
        PERIODIC(PeriodicReceiver.class),
        ONE_SHOT(OneShotReceiver.class),
        /**
         * Fired by code only; it runs the snapshot and daily collections and nothing else.
         */
        EMPTY(Void.class),
        REFRESH_BASE_ROUTINES(Void.class);

        public final Class<?> triggerClass;
        public volatile boolean registered;

        Event(Class<?> triggerClass) {
            this.triggerClass = triggerClass;
        }

        /**
         * EMPTY and REFRESH_BASE_ROUTINES get null, so registering or unregistering them only
         * flips the flag.
         */
        public ReceiverTrigger trigger() {
            if (this == PERIODIC) {
                return PeriodicReceiver.getInstance();
            }
            return this == ONE_SHOT ? OneShotReceiver.getInstance() : null;
        }

        public void register() {
            registered = true;
        }

        /**
         * Also stops the event's receiver.
         */
        public void unregister() {
            registered = false;
            if (trigger() != null) {
                trigger().stop();
            }
        }
    }

    public boolean isRegistered(Event event) {
        return event.registered;
    }

    /**
     * Whether a routine of that name is scheduled, or an event of that name registered.
     */
    public boolean isRegisteredName(String name) {
        // Event names are checked first: "PERIODIC" gives true while PERIODIC is registered, even
        // if no routine has that name.
        for (Event event : Event.values()) {
            if (event.name().equals(name) && event.registered) {
                return true;
            }
        }
        return scheduled.containsKey(name);
    }

    /**
     * Registers the routine's event and starts its trigger for the routine.
     */
    public void schedule(Routine routine) {
        scheduled.put(routine.name, routine);
        routine.event.register();
        if (routine.event.trigger() != null) {
            routine.event.trigger().start(routine);
        }
    }

    public void cancel(Routine routine) {
        scheduled.remove(routine.name);
        // Only time-based receivers hold per-routine alarms to cancel; the event stays registered
        // either way.
        if (routine.event.trigger() instanceof TimeBasedTrigger) {
            ((TimeBasedTrigger) routine.event.trigger()).cancel(routine);
        }
    }
}

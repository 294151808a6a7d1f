/*
 * Declares the start and stop calls that EventRegistry and RoutineScheduler make on an event's
 * receiver; subclasses supply them along with onReceive.
 */
package app.schedule;

import android.content.BroadcastReceiver;

/**
 * A receiver that fires an event into the routine runner. Registering its event starts it, and
 * unregistering stops it.
 */
public abstract class ReceiverTrigger extends BroadcastReceiver {
    public abstract void start(Routine routine);

    public abstract void stop();
}

/*
 * A Runnable that, through the runner's routine database, sets MARKED to 1 for each listed routine
 * on the given event.
 */
package app.routine;

import java.util.List;

import app.schedule.EventRegistry.Event;

/**
 * Marks the event of the routines an event ran at once again, once they have run.
 */
public class DelayedRoutineUpdate implements Runnable {
    public final RoutineRunner runner;
    public final List<String> routineNames;
    public final Event event;

    public DelayedRoutineUpdate(RoutineRunner runner, List<String> routineNames, Event event) {
        this.runner = runner;
        this.routineNames = routineNames;
        this.event = event;
    }

    @Override
    public void run() {
        for (String name : routineNames) {
            // Only the row matching both name and event changes. The routine's rows for other
            // events keep their mark, and an unknown name updates nothing.
            runner.routineDatabase.markEvent(name, event, true);
        }
    }
}

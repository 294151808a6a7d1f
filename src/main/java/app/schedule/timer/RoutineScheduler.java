/*
 * Looks routines up by name in RoutineDatabase and starts the ones whose event has a time-based
 * receiver, all through one shared instance.
 */
package app.schedule.timer;

import app.routine.RoutineDatabase;
import app.schedule.IntervalRoutine;
import app.schedule.Routine;
import app.schedule.TimeBasedTrigger;

import java.util.List;

/**
 * Starts routines by name on their time-based triggers.
 */
public class RoutineScheduler {
    public static final RoutineScheduler instance = new RoutineScheduler();

    public static RoutineScheduler getInstance() {
        return instance;
    }

    /**
     * Whether the routine runs on an interval.
     */
    public boolean isPeriodic(String routineName) {
        // One IntervalRoutine among a name's routines is enough; a name with none, or with no
        // routines at all, gives false.
        for (Routine routine : RoutineDatabase.getInstance().getRoutines(routineName)) {
            if (routine instanceof IntervalRoutine) {
                return true;
            }
        }
        return false;
    }

    public void scheduleAll(List<String> routineNames) {
        for (String name : routineNames) {
            for (Routine routine : RoutineDatabase.getInstance().getRoutines(name)) {
                // Registers the event before starting the alarm, as EventRegistry.schedule does,
                // but the routine is not put in EventRegistry's scheduled map.
                if (routine.event.trigger() instanceof TimeBasedTrigger) {
                    routine.event.register();
                    routine.event.trigger().start(routine);
                }
            }
        }
    }
}

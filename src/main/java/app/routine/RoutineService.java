package app.routine;

import java.util.List;

import app.schedule.EventRegistry.Event;

/**
 * Routine and event operations; QueuedRoutineRunner queues them, RoutineRunner performs them.
 */
public interface RoutineService {

    void stopReceivers();

    void cancelAll();

    void stopRoutine(String routineName);

    /**
     * Handles an event thrown from the App
     *
     * @param event       to be handled
     * @param routineName to handle
     */
    void handleEvent(Event event, String routineName);

    /**
     * Cancels all jobs scheduled with the OS
     */
    void cancelAllScheduled();

    void stopRoutines(List<String> routineNameList);

    void removeRoutine(RoutineDefinition routineToStop);

    void setMode(int mode);
}

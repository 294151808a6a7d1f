/*
 * Carries the inputs of one routine-service action; Builder takes the action up front, its other
 * fields are assigned directly, and build() copies them into a new instance.
 */
package app.routine;

import java.util.List;

import app.schedule.EventRegistry.Event;

public class RoutineServiceParams {

    public String action;
    public RoutineDefinition routine;
    public Event event;
    public List<String> routineList;
    public int sdkMethod;


    private RoutineServiceParams(Builder builder) {
        action = builder.action;
        routine = builder.routine;
        event = builder.event;
        // The list reference is stored as is, so the built object and the builder share the same
        // list.
        routineList = builder.routineList;
        sdkMethod = builder.sdkMethod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "RoutineServiceParams{" +
                        "mAction='" + action + '\'' +
                        ", mRoutine=" + routine +
                        ", mEvent=" + event +
                        ", mRoutineList=" + routineList +
                        ", mSdkMethod=" + sdkMethod +
                        '}';
    }

    public static final class Builder {

        public String action;
        public RoutineDefinition routine;
        public Event event;
        public List<String> routineList;
        public int sdkMethod;

        public Builder(String action) {
            this.action = action;
            // sdkMethod defaults to -10 when never assigned; routine, event and routineList
            // default to null.
            sdkMethod = -10;
        }

        public RoutineServiceParams build() {
            return new RoutineServiceParams(this);
        }
    }
}

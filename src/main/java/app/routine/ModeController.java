/*
 * Stores the latest mode in a volatile field and applies it at once through the runner singleton.
 * Every value other than 0, negative ones included, takes the refresh branch.
 */
package app.routine;

import app.measurement.base.ContinuousMeasurement;
import app.measurement.monitor.Monitor;
import app.schedule.EventRegistry.Event;
import measurement.MeasurementInstruction;

/**
 * The collection mode, set from the user's consent: MODE_OFF stops the routines' triggers, the
 * jobs scheduled with the system and the continuous monitors, any other mode registers the base
 * routines again.
 */
public class ModeController {
    public static final int MODE_OFF = 0;
    /**
     * Starts at -1, which differs from MODE_OFF, until setMode first runs.
     */
    public volatile int mode = -1;

    public static class InstanceHolder {
        /**
         * Built on first access of INSTANCE, since the JVM initializes the holder class lazily and
         * only once.
         */
        public static final ModeController INSTANCE = new ModeController();
    }

    public void setMode(int mode) {
        this.mode = mode;
        RoutineRunner runner = RoutineRunner.InstanceHolder.instance;
        if (mode == MODE_OFF) {
            runner.stopReceivers();
            runner.cancelAllScheduled();
            // The monitors that the base routines started stop too.
            for (MeasurementInstruction instruction : runner.routineDatabase.getContinuousInstructions(RoutineDatabase.Status.NOT_INTERRUPTED)) {
                // Only NOT_INTERRUPTED rows are scanned, so monitors of interrupted routines are
                // left as they are; stop does nothing for a monitor that is already stopped.
                for (Monitor monitor : ((ContinuousMeasurement) instruction.measurement).getMonitors()) {
                    monitor.stop();
                }
            }
        } else {
            runner.handleEvent(Event.REFRESH_BASE_ROUTINES, null);
        }
    }
}

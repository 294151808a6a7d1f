package app.routine;

import app.schedule.EventRegistry.Event;

/**
 * The collection mode, set from the user's consent: MODE_OFF stops the routines' triggers and the
 * jobs scheduled with the system, any other mode registers the base routines again.
 */
public class ModeController {
    public static final int MODE_OFF = 0;
    public volatile int mode = -1;

    public static class InstanceHolder {
        public static final ModeController INSTANCE = new ModeController();
    }

    public void setMode(int mode) {
        this.mode = mode;
        RoutineRunner runner = RoutineRunner.InstanceHolder.instance;
        if (mode == MODE_OFF) {
            runner.stopReceivers();
            runner.cancelAllScheduled();
        } else {
            runner.handleEvent(Event.REFRESH_BASE_ROUTINES, null);
        }
    }
}

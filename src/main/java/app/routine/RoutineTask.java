/*
 * Adapts a routine call to Runnable so that a queue can run it: run() calls the subclass's
 * execute() directly, on whatever thread runs the task.
 */
package app.routine;

import android.content.Context;

/**
 * A routine call queued on the TaskQueue; run() executes it.
 */
public abstract class RoutineTask implements Runnable {
    public final Context context;

    public RoutineTask(Context context) {
        this.context = context;
    }

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}

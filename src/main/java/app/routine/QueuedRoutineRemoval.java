/*
 * A queued task that, when executed, asks the runner's delegate to stop the named routine;
 * QueuedRoutineRunner creates it for stopRoutine.
 */
package app.routine;

import android.content.Context;

public class QueuedRoutineRemoval extends RoutineTask {

    public final QueuedRoutineRunner runner;
    public final String routineName;

    public QueuedRoutineRemoval(QueuedRoutineRunner runner, Context context, String routineName) {
        super(context);
        this.runner = runner;
        this.routineName = routineName;
    }

    @Override
    public void execute() {
        runner.delegate.stopRoutine(routineName);
    }
}

/*
 * Implements RoutineService by deferring: each call wraps the matching delegate call in a
 * RoutineTask, enqueues it on the TaskQueue and returns at once. The delegate acts only when the
 * queue executes that task, so effects follow the order in which the queue runs tasks, not the
 * moment of the call. The anonymous tasks capture the arguments, so a list passed to stopRoutines
 * is read at execution time.
 */
package app.routine;

import java.util.List;

import app.AppContext;
import app.schedule.EventRegistry.Event;
import app.task.TaskQueue;

public class QueuedRoutineRunner implements RoutineService {

    /**
     * Receives every queued call; nothing in this class does the work itself.
     */
    public final RoutineService delegate;
    public final TaskQueue queue;

    public QueuedRoutineRunner(TaskQueue queue, RoutineService delegate) {
        this.queue = queue;
        this.delegate = delegate;
    }

    @Override
    public void removeRoutine(final RoutineDefinition routine) {
        // AppContext.context is read when the task is created, not when it runs.
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.removeRoutine(routine);
            }
        });
    }

    /**
     * {@link RoutineService#cancelAll()}
     */
    @Override
    public void cancelAll() {
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.cancelAll();
            }
        });
    }

    /**
     * {@link RoutineService#stopReceivers()}
     */
    @Override
    public void stopReceivers() {
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.stopReceivers();
            }
        });
    }


    @Override
    public void stopRoutine(String routineName) {
        // Uses the named QueuedRoutineRemoval instead of an anonymous task; it reaches the same
        // delegate through this runner's field.
        queue.enqueue(new QueuedRoutineRemoval(this, AppContext.context, routineName));
    }

    @Override
    public void handleEvent(final Event event, final String routineName) {
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.handleEvent(event, routineName);
            }
        });
    }

    /**
     * {@link RoutineService#stopRoutines(List)}
     *
     * @param routineNameList of routines to remove
     */
    @Override
    public void stopRoutines(final List<String> routineNameList) {
        // The list itself is captured, not copied, so changes made to it before the task executes
        // are seen by the delegate.
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.stopRoutines(routineNameList);
            }
        });
    }

    /**
     * {@link RoutineService#cancelAllScheduled()}
     */
    @Override
    public void cancelAllScheduled() {
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.cancelAllScheduled();
            }
        });
    }

    /**
     * {@link RoutineService#setMode(int)}
     */
    @Override
    public void setMode(final int mode) {
        queue.enqueue(new RoutineTask(AppContext.context) {
            @Override
            public void execute() {
                delegate.setMode(mode);
            }
        });
    }
}

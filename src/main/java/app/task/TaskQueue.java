/*
 * Sends tasks to one shared single-thread executor, so they run one at a time in submission order,
 * off the caller's thread.
 */
package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks one at a time, in order, on its own thread.
 */
public class TaskQueue {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class InstanceHolder {
        public static final TaskQueue INSTANCE = new TaskQueue();
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}

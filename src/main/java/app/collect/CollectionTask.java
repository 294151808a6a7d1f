/*
 * Wraps one daily collection as a Runnable.
 */
package app.collect;

/**
 * Runs a daily collection with its options; making it counts as the day's start.
 */
public class CollectionTask implements Runnable {
    public final DailyCollector collector;
    public final CollectionSettings.Options options;

    public CollectionTask(DailyCollector collector, CollectionSettings.Options options) {
        this.collector = collector;
        this.options = options;
        // The start is stamped when the task is built, not when it runs. A task that is queued but
        // not yet run has therefore already restarted the 24-hour wait.
        DailyCheck.markStarted();
    }

    @Override
    public void run() {
        collector.collect(options);
    }
}

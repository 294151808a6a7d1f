/*
 * Lets Monitor.start be posted as a Runnable, which registers only when run on the worker's
 * looper.
 */
package app.measurement.monitor;

/**
 * Starts a monitor on its worker thread.
 */
public class MonitorStartTask implements Runnable {
    public final Monitor monitor;

    public MonitorStartTask(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.start();
    }
}

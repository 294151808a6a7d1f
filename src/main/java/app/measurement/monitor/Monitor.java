/*
 * Registers a default-network callback on its own HandlerThread and runs a fresh InstructionTask
 * for its instruction whenever a network becomes available or its capabilities change.
 * Registration needs running set true, state set, and start called on the worker's own looper
 * thread. stop unregisters the callback, quits the worker and puts an unstarted one in its place.
 */
package app.measurement.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.AppState;
import app.task.InstructionTask;
import measurement.MeasurementInstruction;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Performs its instruction on its worker thread each time the default network or its capabilities
 * change, from start() until stop().
 */
public class Monitor {
    /**
     * Guards the start and stop pair: stop acts only when it flips this from true to false, so a
     * second stop does nothing.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final MeasurementInstruction instruction;
    public AppState state;
    public volatile HandlerThread worker = new HandlerThread("Monitor");
    public ConnectivityManager.NetworkCallback callback;

    public Monitor(MeasurementInstruction instruction) {
        this.instruction = instruction;
    }

    /** The worker is always new here: stop() leaves a new one in place of the one it quits. */
    public void createWorker() {
        worker.start();
    }

    public ConnectivityManager connectivity() {
        // Reads the context from state, which must be set before start, or stop with a registered
        // callback, reaches here.
        return (ConnectivityManager) state.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A start that a stop() overtook, on this worker or on the one it quit, registers nothing. */
    public synchronized void start() {
        if (!running.get() || Looper.myLooper() != worker.getLooper()) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                new InstructionTask(instruction).run();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                new InstructionTask(instruction).run();
            }
        };
        // The handler is on the worker's looper, as checked above, so each callback and its task
        // run on the worker thread.
        connectivity().registerDefaultNetworkCallback(callback, new Handler(Looper.myLooper()));
    }

    public void onAlreadyRunning() {
    }

    public synchronized void stop() {
        if (running.compareAndSet(true, false)) {
            if (callback != null) {
                connectivity().unregisterNetworkCallback(callback);
                callback = null;
            }
            // quitSafely lets messages already due on the worker finish before its looper ends.
            worker.quitSafely();
            // A start right after finds no looper, so it starts this new worker rather than post to the quitting one.
            worker = new HandlerThread("Monitor");
        }
    }
}

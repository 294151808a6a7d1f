/*
 * Shows one given result on the fragment's map and then opens its marker; a null result does
 * nothing.
 */
package app.speedtest.stats;

import app.speedtest.model.SpeedTest;

/** Puts the latest result on the map and highlights it. */
public class LatestResultRunnable implements Runnable {
    public final MapAndStatsFragment fragment;
    public final SpeedTest lastResult;

    public LatestResultRunnable(MapAndStatsFragment fragment, SpeedTest lastResult) {
        this.fragment = fragment;
        this.lastResult = lastResult;
    }

    @Override
    public void run() {
        if (lastResult == null) {
            return;
        }
        // Placing comes first because highlightResult only finds a marker already stored under the
        // result's id.
        fragment.showResultOnMap(lastResult);
        if (fragment.mapManager != null) {
            fragment.mapManager.highlightResult(lastResult);
        }
    }
}

/*
 * Two callbacks, the second carrying the finished SpeedTest as its result.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import app.speedtest.model.SpeedTest;

/** The host of the speed test tab, told when a test starts and when it has finished. */
public interface SpeedTestListener {
    void onTestStarted();

    void onSpeedTestFinished(SpeedTest result);
}

/*
 * Callback that receives one finished SpeedTest result so it can be stored.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import app.speedtest.model.SpeedTest;

public interface SpeedTestSaveListener {
    void saveSpeedTestResult(SpeedTest result);
}

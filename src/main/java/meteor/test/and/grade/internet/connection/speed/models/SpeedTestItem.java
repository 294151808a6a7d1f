/*
 * Wraps one SpeedTest as an unchanging row for the history list.
 */
package meteor.test.and.grade.internet.connection.speed.models;

import app.speedtest.model.SpeedTest;

/**
 * A row of the history list.
 */
public class SpeedTestItem {
    public final SpeedTest speedTest;

    public SpeedTestItem(SpeedTest speedTest) {
        this.speedTest = speedTest;
    }
}

/*
 * Callback told which history row, as a SpeedTestItem, the user picked.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import meteor.test.and.grade.internet.connection.speed.models.SpeedTestItem;

public interface SpeedTestSelectionListener {
    void onSpeedTestSelected(SpeedTestItem item);
}

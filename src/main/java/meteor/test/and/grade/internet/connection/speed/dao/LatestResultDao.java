/*
 * A Room DAO whose queries Room generates: getCount counts the speed_test rows and insert adds one
 * result, returning its row id.
 */
package meteor.test.and.grade.internet.connection.speed.dao;

import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import app.speedtest.model.SpeedTest;

/**
 * The part of the speed test DAO that MainActivity uses: the count of stored results, inserting
 * one, and the database for its own queries.
 */
public abstract class LatestResultDao {
    /**
     * Kept for queries the annotated methods don't cover.
     */
    public final RoomDatabase database;

    public LatestResultDao(RoomDatabase database) {
        this.database = database;
    }

    @Query("SELECT count(*) FROM speed_test")
    public abstract int getCount();

    @Insert
    public abstract long insert(SpeedTest speedTest);
}

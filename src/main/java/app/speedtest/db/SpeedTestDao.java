/*
 * Adds Room queries on the speed_test table to those LatestResultDao provides; Room generates the
 * bodies of the abstract methods.
 */
package app.speedtest.db;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

import app.speedtest.model.SpeedTest;
import meteor.test.and.grade.internet.connection.speed.dao.LatestResultDao;

@Dao
public abstract class SpeedTestDao extends LatestResultDao {
    public SpeedTestDao(RoomDatabase database) {
        super(database);
    }

    @Query("SELECT count(*) FROM speed_test")
    public abstract Long countSpeedTests();

    /**
     * The highest id is the last row inserted, which need not have the latest time; the result is
     * null on an empty table.
     */
    @Query("SELECT * FROM speed_test ORDER BY id DESC LIMIT 1")
    public abstract SpeedTest latestSpeedTest();

    /**
     * The result is null when no row has that id.
     */
    @Query("SELECT * FROM speed_test WHERE id = :id")
    public abstract SpeedTest speedTestById(long id);

    /** Newest first. */
    @Query("SELECT * FROM speed_test WHERE time >= :since ORDER BY time DESC, id DESC")
    public abstract List<SpeedTest> speedTestsSince(Long since);
}

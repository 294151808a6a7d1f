/*
 * A Room database of SpeedTest rows at version 1, reached through a lazily built, synchronized
 * singleton.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.speedtest.db.SpeedTestDao;
import app.speedtest.model.SpeedTest;

/**
 * The app's store of speed test results. The screens query it on the main thread.
 */
@Database(entities = {SpeedTest.class}, version = 1, exportSchema = false)
public abstract class SpeedTestDatabase extends RoomDatabase {
    private static SpeedTestDatabase instance;

    public static synchronized SpeedTestDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity;
            // allowMainThreadQueries lets queries run without a background thread.
            instance = Room.databaseBuilder(context.getApplicationContext(), SpeedTestDatabase.class,
                    "speed_test.db").allowMainThreadQueries().build();
        }
        return instance;
    }

    public abstract SpeedTestDao speedTestDao();

    // Same as speedTestDao, which Room implements.
    public SpeedTestDao dao() {
        return speedTestDao();
    }
}

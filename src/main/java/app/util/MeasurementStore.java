/*
 * Gives access to the SQLite database that holds stored measurements.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Where measurements are stored.
 */
public interface MeasurementStore {
   SQLiteDatabase getDatabase();
}

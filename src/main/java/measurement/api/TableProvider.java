/*
 * Lets a table be named, read by recent rows, and trimmed by an id range.
 */
package measurement.api;

import android.database.Cursor;

import app.util.MeasurementStore;

public interface TableProvider {
   Cursor getRecentRows();

   MeasurementStore getStore();

   String getTableName();

   void deleteRange(int minId, int maxId);
}

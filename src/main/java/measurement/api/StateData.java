/*
 * Implementations add their columns into the given values and return the values.
 */
package measurement.api;

import android.content.ContentValues;

/**
 * A state read by a measurement, written into its own columns of a row.
 */
public interface StateData {
   ContentValues toContentValues(ContentValues values);
}

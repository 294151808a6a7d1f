/*
 * Marks a MeasurementStore used as database access, adding no methods.
 */
package measurement.api;

import app.util.MeasurementStore;

public interface DatabaseAccess extends MeasurementStore {
}

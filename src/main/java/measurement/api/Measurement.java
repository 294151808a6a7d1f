/*
 * Gives each measurement a priority and a MeasurementType.
 */
package measurement.api;

import app.measurement.MeasurementType;

public interface Measurement {
   int getPriority();

   MeasurementType getType();
}

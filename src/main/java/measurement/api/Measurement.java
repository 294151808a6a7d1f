package measurement.api;

import measurement.MeasurementType;

public interface Measurement {
   int getPriority();

   MeasurementType getType();
}

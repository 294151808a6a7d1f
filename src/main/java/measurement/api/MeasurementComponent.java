/*
 * A measurement that runs on an instruction and then exposes its latest state.
 */
package measurement.api;

import measurement.MeasurementInstruction;

public interface MeasurementComponent extends Measurement {
   void perform(MeasurementInstruction instruction);

   StateData getLatestState();
}

package app.measurement.base;

import measurement.api.StateData;

/**
 * What a single measurement read, as the values of a row.
 */
public interface MeasurementResult extends StateData {
}

/*
 * Exposes the MeasurementResult that one measurement produced.
 */
package app.measurement.base;

/**
 * A measurement read at once, for the snapshot collection.
 */
public interface SingleMeasurement {
    MeasurementResult getResult();
}

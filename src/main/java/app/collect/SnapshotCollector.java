/*
 * Static shared state. running is volatile, so a change made on one thread is seen at once on
 * others.
 */
package app.collect;

import app.measurement.MeasurementType;

import java.util.List;

/**
 * State of the snapshot collection: whether one runs, and the types it records.
 */
public class SnapshotCollector {
    public static volatile boolean running;
    public static List<MeasurementType> types;
}

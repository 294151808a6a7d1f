/*
 * Per-run options. The mode is STANDARD unless a caller changes it.
 */
package app.collect;

/**
 * How a collection runs.
 */
public class CollectionSettings {
    public static class Options {
        public MeasurementRecorder.Mode mode = MeasurementRecorder.Mode.STANDARD;
    }
}

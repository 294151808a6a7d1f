/*
 * Each constant lazily builds and keeps one instance of its measurement class by reflection, and
 * every caller of that constant shares it.
 */
package app.measurement;

import app.measurement.base.ContinuousMeasurement;
import measurement.CoreMeasurement;
import measurement.FacebookVideoTest;

/**
 * The types of measurement, by name: each type makes its one measurement on init(), so that a
 * routine can name the measurement it runs.
 */
public enum MeasurementType {
    EMPTY(null),
    /**
     * DAILY and CORE name the same class, yet each constant builds and holds its own instance.
     */
    DAILY(CoreMeasurement.class),
    CORE(CoreMeasurement.class),
    CORE_CONTINUOUS(ContinuousMeasurement.class),
    CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST(FacebookVideoTest.class);

    public final Class<?> measurementClass;
    public Object measurement;

    MeasurementType(Class<?> measurementClass) {
        this.measurementClass = measurementClass;
    }

    public synchronized void init() {
        // The null check runs under the lock, so concurrent first calls create only one instance.
        // The class needs a public no-argument constructor; otherwise the reflective failure
        // surfaces as IllegalStateException.
        if (measurement == null && measurementClass != null) {
            try {
                measurement = measurementClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Runs the daily measurement: it initialises the DAILY type, then hands that type's measurement an
 * instruction named "daily" to perform.
 */
package app.collect;

import app.config.Config;
import app.measurement.MeasurementType;
import app.telephony.OperatorManager;
import measurement.MeasurementInstruction;
import measurement.api.MeasurementComponent;

/**
 * The daily heartbeat: one DAILY measurement, stored under the name "daily".
 */
public class DailyCollector {
    public final OperatorManager operatorManager;
    public final Config config;

    public DailyCollector(OperatorManager operatorManager, Config config) {
        this.operatorManager = operatorManager;
        this.config = config;
    }

    public void collect(CollectionSettings.Options options) {
        // init() runs before the measurement field is read and cast on the next line.
        MeasurementType.DAILY.init();
        // The cast throws ClassCastException if DAILY's measurement is not a MeasurementComponent.
        MeasurementComponent measurement = (MeasurementComponent) MeasurementType.DAILY.measurement;
        measurement.perform(new MeasurementInstruction("daily", measurement, true));
    }
}

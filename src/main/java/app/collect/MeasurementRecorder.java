/*
 * A process-wide singleton that turns a measurement result into ContentValues. It tags the values
 * with the type's enum name and inserts them as one row of composite_measurements in the shared
 * MeasurementDatabase.
 */
package app.collect;

import android.content.ContentValues;

import app.config.Config;
import app.measurement.MeasurementType;
import app.measurement.base.MeasurementResult;
import app.measurement.base.SingleMeasurement;
import app.telephony.OperatorManager;
import measurement.MeasurementDatabase;

/**
 * Stores a single measurement's result as a composite row named after its type.
 */
public class MeasurementRecorder {
    public OperatorManager operatorManager;

    public enum Mode {
        STANDARD,
        DAILY
    }

    public static class InstanceHolder {
        public static final MeasurementRecorder INSTANCE = new MeasurementRecorder();
    }

    public void record(MeasurementType type, SingleMeasurement measurement, MeasurementResult result, Mode mode, Config config) {
        ContentValues values = result.toContentValues(new ContentValues());
        // NAME holds the enum constant's name, e.g. DAILY, so all rows of one type carry the same
        // string.
        values.put("NAME", type.name());
        MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, values);
    }
}

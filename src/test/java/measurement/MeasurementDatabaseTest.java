/*
 * Inserts four rows into the composite measurement table, three in one clock hour and one in the
 * next. It then deletes them through the core measurement's range delete and checks the hourly and
 * daily network-type and data-use tables that the delete fills. insertRow builds a snapshot from
 * system, network, call-state and data-usage component states and inserts it. row reads a one-row
 * query as longs.
 */
package measurement;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.AppContext;
import measurement.components.CallStateMeasurement;
import measurement.components.ComponentState;
import measurement.components.DataUsageMeasurement;
import measurement.components.NetworkTypeMeasurement;
import measurement.components.SystemMeasurement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementDatabaseTest {
    private static final long HOUR = 3600000L;

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
    }

    /**
     * Only the time, network type, call state and cell received bytes are set; no other component
     * column is filled.
     */
    static void insertRow(long time, int networkType, int callState, long rxCellBytes) {
        StateSnapshot.Builder builder = new StateSnapshot.Builder();
        builder.states.put(SystemMeasurement.State.class, new SystemMeasurement.State().put(CompositeColumn.TIME, time));
        builder.states.put(NetworkTypeMeasurement.State.class, new NetworkTypeMeasurement.State()
                .put(CompositeColumn.NETWORK_TYPE, "LTE").put(CompositeColumn.NETWORK_TYPE_INT, networkType));
        builder.states.put(CallStateMeasurement.State.class, new CallStateMeasurement.State().put(CompositeColumn.CALL_STATE, callState));
        ComponentState dataUse = new DataUsageMeasurement.State().put(CompositeColumn.DT_TOT_RX_BYTES_CELL, rxCellBytes);
        builder.states.put(DataUsageMeasurement.State.class, dataUse);
        MeasurementDatabase.getInstance().insertMeasurement(new StateSnapshot(builder));
    }

    /**
     * Fails unless the query returns exactly one row, then reads every column of that row as a
     * long.
     */
    static long[] row(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            assertEquals(sql, 1, cursor.getCount());
            cursor.moveToFirst();
            long[] values = new long[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = cursor.getLong(i);
            }
            return values;
        }
    }

    @Test
    public void deleteRangeAggregatesNetworkTypesAndDataUsePerHourAndDayThenDeletesTheRows() {
        // Integer division floors to the current hour, and subtracting one gives the start of the
        // previous hour; for example, 10:25 gives 09:00.
        long hour = (System.currentTimeMillis() / HOUR - 1) * HOUR;
        insertRow(hour + 1000, 13, 0, 1000);
        insertRow(hour + 2000, 13, 1, 1500);
        insertRow(hour + 3000, 13, 0, 3000);
        insertRow(hour + HOUR + 1000, 13, 0, 5000);
        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();

        // The two calls cover all four inserted rows between them, as the zero count below shows;
        // the second hour's total relies on the first call's counters.
        new CoreMeasurement().deleteRange(1, 3);
        new CoreMeasurement().deleteRange(4, 4);

        assertEquals(0, row(db, "select count(*) from composite_measurements")[0]);

        // the row during a call is not counted
        assertEquals(2, row(db, "select SAMPLES from network_type_hour where NETWORK_TYPE_INT=13 and TIME=" + hour)[0]);
        // Three rows have call state 0: two in the first hour and one in the second.
        assertEquals(3, row(db, "select sum(SAMPLES) from network_type_day")[0]);
        String cellDownload = " from data_use_hour where NETWORK_CONNECTION_TYPE=0 and DIRECTION='DOWNLOAD' and TIME=";
        // Cell download counters of 1000, 1500 and 3000 give MIN 1000, MAX 3000 and TOTAL 3000 -
        // 1000 = 2000.
        long[] first = row(db, "select MIN, MAX, TOTAL" + cellDownload + hour);
        assertEquals(1000, first[0]);
        assertEquals(3000, first[1]);
        assertEquals(2000, first[2]);
        // the next hour's use counts from the previous hour's largest counter
        assertEquals(2000, row(db, "select TOTAL" + cellDownload + (hour + HOUR))[0]);
        // The day adds both hours, 2000 + 2000 = 4000, where the second hour's 2000 is 5000 -
        // 3000.
        assertEquals(4000, row(db, "select sum(TOTAL) from data_use_day where NETWORK_CONNECTION_TYPE=0 and DIRECTION='DOWNLOAD'")[0]);
    }
}

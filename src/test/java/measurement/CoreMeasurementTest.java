/*
 * Runs the core measurement on a Robolectric phone with a fixed network type, call state and
 * traffic counters. It checks the row stored in the measurement database and the message sent to a
 * client registered through the listener service. A second test checks that running again under
 * the same name with an unchanged state adds no row, while a new name or a changed service state
 * does. setUp clears the static database, name, client and manager state, so each test starts from
 * an empty database.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import app.AppContext;
import app.util.CommonUtils;
import com.opensignal.datacollection.measurements.CoreMeasurementListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreMeasurementTest {
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
        // Dropping the cached instance and database makes the next access open a new database for
        // this test's application.
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
        CoreMeasurement.lastName = "";
        CoreMeasurement.clients.clear();
        // the managers of an earlier test's application are gone
        CommonUtils.ServiceHolder.instance.managers = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(manager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Mobile counters are 1000 received and 200 sent, and the totals are 5000 and 700; the
        // stored wifi upload of 500 is 700 - 200.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(200);
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(700);
    }

    /**
     * Counts down a latch from a listener, runs the measurement under the given name, and fails if
     * no listener is told within ten seconds; the listener stays registered afterwards.
     */
    private void performAndWait(CoreMeasurement measurement, String name) throws InterruptedException {
        final CountDownLatch updated = new CountDownLatch(1);
        measurement.addListener(updated::countDown);
        measurement.perform(new MeasurementInstruction(name, measurement, true));
        assertTrue("listener not told", updated.await(10, TimeUnit.SECONDS));
    }

    /**
     * Counts the stored rows through a new measurement object and closes the cursor.
     */
    private int rows() {
        try (Cursor cursor = new CoreMeasurement().getRecentRows()) {
            return cursor.getCount();
        }
    }

    @Test
    public void performStoresTheStateTellsListenersAndClients() throws Exception {
        CoreMeasurement measurement = new CoreMeasurement();
        // Registers with arg1 7; the handler stores copies because the Looper recycles each
        // delivered Message after handleMessage returns.
        Message register = Message.obtain(null, CoreMeasurementListenerService.REGISTER, 7, 0);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(Message.obtain(message));
            }
        });
        new Messenger(Robolectric.buildService(CoreMeasurementListenerService.class).create().get().onBind(null)).send(register);
        // Idling the main looper delivers the registration before the measurement runs, so the
        // client is known when the result is sent.
        shadowOf(Looper.getMainLooper()).idle();

        performAndWait(measurement, "core");
        // The reply to the client is posted to the main looper, so the looper is idled again
        // before messages is checked.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor cursor = measurement.getRecentRows()) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("LTE", cursor.getString(cursor.getColumnIndex("NETWORK_TYPE")));
            assertEquals(TelephonyManager.NETWORK_TYPE_LTE, cursor.getInt(cursor.getColumnIndex("NETWORK_TYPE_INT")));
            assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, cursor.getInt(cursor.getColumnIndex("CALL_STATE")));
            // The cell download is the mobile received counter, 1000.
            assertEquals(1000, cursor.getLong(cursor.getColumnIndex("DT_TOT_RX_BYTES_CELL")));
            assertEquals(500, cursor.getLong(cursor.getColumnIndex("DT_TOT_TX_BYTES_WIFI")));
            assertEquals("core", cursor.getString(cursor.getColumnIndex("NAME")));
            assertTrue(cursor.getLong(cursor.getColumnIndex("TIME")) > 0);
        }
        assertEquals(1, messages.size());
        // The client gets a message with what 3 that carries the arg1 it registered with, 7.
        assertEquals(3, messages.get(0).what);
        assertEquals(7, messages.get(0).arg1);
    }

    @Test
    public void anUnchangedStateUnderTheSameNameIsStoredOnce() throws Exception {
        CoreMeasurement measurement = new CoreMeasurement();
        performAndWait(measurement, "core");
        // No listener fires for an unchanged state, so the end of this run is detected by the
        // states map taking a new identity, polled for at most ten seconds.
        Object before = measurement.statesByManager;
        measurement.perform(new MeasurementInstruction("core", measurement, true));
        // the run replaces the map before it finds the state unchanged
        for (int wait = 0; wait < 100 && measurement.statesByManager == before; wait++) {
            Thread.sleep(100);
        }
        assertEquals(1, rows());

        // A new name is stored even though the phone state is the same.
        performAndWait(measurement, "other");
        assertEquals(2, rows());
        // A new service state changes the measured state, so a third row is stored under the same
        // name.
        shadowOf((TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE))
                .setServiceState(new android.telephony.ServiceState());
        performAndWait(measurement, "other");
        assertEquals(3, rows());
    }
}

/*
 * Drives RoutineRunner end to end against real databases, alarms and services under Robolectric.
 * setUp clears many static singletons and flags, so each test starts with an empty routine table,
 * unregistered events and an empty config. Routines are inserted straight into RoutineDatabase,
 * and the tests then observe side effects: the LAST_RUN stamp, rows in composite_measurements,
 * alarms scheduled in the shadow AlarmManager and registered network callbacks. Background work is
 * awaited through latches on the CORE measurement's listener, or by draining a TaskQueue.
 */
package app.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;

import app.AppContext;
import app.collect.DailyCheck;
import app.config.ConfigManager;
import app.measurement.MeasurementType;
import app.measurement.base.ContinuousMeasurement;
import app.measurement.monitor.Monitor;
import app.schedule.EventRegistry.Event;
import app.task.TaskQueue;
import app.util.CommonUtils;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;
import measurement.CoreMeasurement;
import measurement.MeasurementDatabase;
import sdk.measurement.core.service.DataCollectionService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RoutineRunnerTest {
    /**
     * 20 minutes in milliseconds (20 * 60 * 1000 = 1,200,000).
     */
    private static final long INTERVAL = 20 * 60 * 1000L;
    private Context context;
    private RoutineDatabase database;
    private RoutineRunner runner;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The rest of setUp resets static state that earlier tests leave behind. Without it,
        // registered events, cached database instances or leftover periodic routine names would
        // leak between tests.
        AppContext.context = context;
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
        RoutineDatabase.instance = null;
        CoreMeasurement.lastName = "";
        CommonUtils.ServiceHolder.instance.managers = null;
        ConfigManager.getInstance().config.settings.json = new JSONObject();
        DailyCheck.markStarted();
        for (Event event : Event.values()) {
            event.registered = false;
        }
        PeriodicReceiver.getInstance().routineNames.clear();
        database = RoutineDatabase.getInstance();
        // The shared runner instance is pointed at the fresh database and its caches are dropped,
        // so it cannot serve routines from a previous test.
        RoutineRunner.InstanceHolder.instance.routineDatabase = database;
        RoutineRunner.InstanceHolder.instance.clearCaches();
        runner = new RoutineRunner(null);
    }

    private void insert(String name, Event event, MeasurementType type, long interval) {
        // The trailing null leaves the definition's last field unset for every routine these tests
        // create.
        database.insert(new RoutineDefinition(name, event, type, interval, null));
    }

    private Long lastRun(String name) {
        try (Cursor cursor = RoutineDatabase.database.rawQuery("select LAST_RUN from routines where NAME = ?", new String[]{name})) {
            // moveToFirst assumes the routine row exists. A SQL NULL is returned as null, meaning
            // the routine never ran.
            cursor.moveToFirst();
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
    }

    /** Waits until the routine's core measurement is stored. */
    private CountDownLatch measured() {
        MeasurementType.CORE.init();
        CountDownLatch latch = new CountDownLatch(1);
        ((CoreMeasurement) MeasurementType.CORE.measurement).addListener(latch::countDown);
        return latch;
    }

    private static void drain(TaskQueue queue) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The marker task goes in after everything already queued. Once it runs, earlier work has
        // been reached, given that the queue runs tasks in enqueue order. The await fails the test
        // after 10 seconds.
        queue.enqueue(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The list comes from Robolectric's shadow AlarmManager, so alarms are inspected without
        // firing.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void aQueuedEventRunsItsRoutinesMeasurementAndStampsLastRun() throws Exception {
        insert("r", Event.PERIODIC, MeasurementType.CORE, INTERVAL);
        TaskQueue queue = new TaskQueue();
        QueuedRoutineRunner queued = new QueuedRoutineRunner(queue, runner);
        CountDownLatch measured = measured();

        // the first event registers the routine's event, the next one runs it
        queued.handleEvent(Event.PERIODIC, "r");
        queued.handleEvent(Event.PERIODIC, "r");
        drain(queue);

        // A positive stamp shows the routine actually ran, not just registered its event.
        assertTrue(lastRun("r") > 0);
        assertTrue(measured.await(10, TimeUnit.SECONDS));
        try (Cursor cursor = MeasurementDatabase.getInstance().getDatabase().rawQuery(
                "select count(*) from composite_measurements where NAME = 'r'", null)) {
            cursor.moveToFirst();
            // Exactly one row: the registering call must not produce a measurement of its own.
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void aPeriodicRoutineIsScheduledOnItsIntervalAndItsReceiverRunsIt() throws Exception {
        insert("p", Event.PERIODIC, MeasurementType.CORE, INTERVAL);
        // Twice the interval, so the two alarms can be told apart by their settings.
        insert("q", Event.PERIODIC, MeasurementType.CORE, 2 * INTERVAL);
        Event.PERIODIC.register();

        runner.runEvent(Event.PERIODIC);

        assertEquals(2, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // Index 0 is taken as routine p's alarm, so it must carry the 20-minute interval.
        assertEquals(INTERVAL, alarm.interval);
        long otherAlarm = alarms().get(1).triggerAtTime;
        // Moves the clock one interval forward before p's alarm is delivered by hand.
        ShadowSystemClock.advanceBy(Duration.ofMillis(INTERVAL));
        CountDownLatch measured = measured();
        // The alarm's PendingIntent keeps the intent it was built with. Its "routine" extra is
        // what tells the receiver which routine to run.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("p", fired.getStringExtra("routine"));
        new PeriodicReceiver().onReceive(context, fired);
        assertTrue(measured.await(10, TimeUnit.SECONDS));
        assertTrue(lastRun("p") > 0);
        // Queued follow-up work must finish before q's alarm is compared; otherwise a late
        // reschedule could go unseen.
        drain(TaskQueue.InstanceHolder.INSTANCE);
        // the other routine's alarm is not put off
        assertEquals(otherAlarm, alarms().get(1).triggerAtTime);
    }

    @Test
    public void aDuplicateWithinTheThresholdIsSkippedForEachCheckMethod() throws Exception {
        insert("d", Event.PERIODIC, MeasurementType.CORE, INTERVAL);
        Event.PERIODIC.register();
        long earlier = System.currentTimeMillis() - 1000;
        for (int method = 0; method <= 2; method++) {
            runner = new RoutineRunner(null);
            ConfigManager.getInstance().config.settings.json = new JSONObject()
                    .put("duplicate_check_method", method).put("duplicate_threshold_ms", 600000);
            // A stamp of 5 ms after the epoch is far older than the threshold, so every method
            // lets the run through and replaces the stamp.
            database.setLastRun("d", 5);
            runner.handleEvent(Event.PERIODIC, "d");
            assertNotEquals(5L, (long) lastRun("d"));

            // One second ago is well inside the 10-minute threshold. Method 0 still runs and moves
            // the stamp; methods 1 and 2 skip and leave it unchanged.
            database.setLastRun("d", earlier);
            runner.handleEvent(Event.PERIODIC, "d");
            if (method == 0) {
                assertNotEquals(earlier, (long) lastRun("d"));
            } else {
                assertEquals("method " + method, earlier, (long) lastRun("d"));
            }
        }
    }

    /** A stopped routine no longer runs on its event, and the event's delayed update leaves no thread behind. */
    @Test
    public void aStoppedRoutineNoLongerRunsOnItsEvent() throws Exception {
        insert("x", Event.REFRESH_BASE_ROUTINES, MeasurementType.CORE, 0);
        // Snapshot of live threads, taken so threads started by the test can be picked out at the
        // end.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        MeasurementType.CORE.init();
        // A count of 2 lets the test tell one measurement from two: after the first event it must
        // be exactly 1.
        CountDownLatch measured = new CountDownLatch(2);
        ((CoreMeasurement) MeasurementType.CORE.measurement).addListener(measured::countDown);
        runner.handleEvent(Event.REFRESH_BASE_ROUTINES, null);
        // Polls for up to 100 × 50 ms = 5 seconds, stopping as soon as the first measurement
        // arrives.
        for (int wait = 0; measured.getCount() == 2 && wait < 100; wait++) {
            Thread.sleep(50);
        }
        assertEquals(1, measured.getCount());

        runner.stopRoutine("x");
        // Cleared again, as in setUp, so the second event does not meet a name left over from the
        // first run.
        CoreMeasurement.lastName = "";
        runner.handleEvent(Event.REFRESH_BASE_ROUTINES, null);
        // Three quiet seconds with no second measurement show the stopped routine was not run.
        assertFalse(measured.await(3, TimeUnit.SECONDS));
        // Threads named "pool-" are what Executors' default thread factory creates. None may be
        // new since the snapshot once the delayed update is done.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> !before.contains(thread)
                && thread.getName().startsWith("pool-")));
    }

    @Test
    public void cancelAllStopsMonitorsAndDeletesTheRoutines() throws Exception {
        insert("c", Event.ONE_SHOT, MeasurementType.CORE_CONTINUOUS, 0);
        // NOT_INTERRUPTED starts the monitors of continuous routines, here the one for routine
        // "c".
        runner.startStopContinuousMonitors(database, RoutineDatabase.Status.NOT_INTERRUPTED);
        Monitor monitor = ((ContinuousMeasurement) MeasurementType.CORE_CONTINUOUS.measurement).getMonitors().iterator().next();
        assertTrue(monitor.running.get());

        runner.cancelAll();

        assertFalse(monitor.running.get());
        // cancelAll also deletes the routine rows, not only stopping the monitors.
        assertTrue(database.getRoutines("c").isEmpty());
    }

    @Test
    public void setConsentThroughTheBoundServiceRunsTheRoutinesThatShipWithTheApp() throws Exception {
        // Builds the service through Robolectric and gets it from the LocalBinder that onBind
        // returns, as a bound client would.
        DataCollectionService service = ((DataCollectionService.LocalBinder) Robolectric.buildService(DataCollectionService.class)
                .create().get().onBind(new Intent())).getService();

        service.setConsent(1);
        // setConsent hands its work to the shared queue, so the assertions wait for that queue to
        // drain.
        drain(TaskQueue.InstanceHolder.INSTANCE);
        assertEquals(1, ModeController.InstanceHolder.INSTANCE.mode);
        assertEquals(1, alarms().size());
        // The one alarm comes from the routines the app ships with and repeats every 15 minutes
        // (900,000 ms). The test's own table holds no rows.
        assertEquals(15 * 60 * 1000L, alarms().get(0).interval);

        service.setConsent(ModeController.MODE_OFF);
        drain(TaskQueue.InstanceHolder.INSTANCE);
        assertEquals(ModeController.MODE_OFF, ModeController.InstanceHolder.INSTANCE.mode);
        // With consent off, every alarm is gone as well as the mode change.
        assertTrue(alarms().isEmpty());
    }

    private int continuousRows() {
        try (Cursor cursor = MeasurementDatabase.getInstance().getDatabase().rawQuery(
                "select count(*) from composite_measurements where NAME = 'continuous'", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static boolean monitoring(ConnectivityManager connectivity) throws InterruptedException {
        // Polls for up to 5 seconds (100 × 50 ms) for a network callback to be registered. Returns
        // false if none appears in time.
        for (int wait = 0; shadowOf(connectivity).getNetworkCallbacks().isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        return !shadowOf(connectivity).getNetworkCallbacks().isEmpty();
    }

    @Test
    public void withdrawnConsentStopsTheContinuousMonitorUntilConsentIsGivenAgain() throws Exception {
        insert("c", Event.ONE_SHOT, MeasurementType.CORE_CONTINUOUS, 0);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        DataCollectionService service = ((DataCollectionService.LocalBinder) Robolectric.buildService(DataCollectionService.class)
                .create().get().onBind(new Intent())).getService();
        service.setConsent(1);
        drain(TaskQueue.InstanceHolder.INSTANCE);
        // A registered network callback is the sign that the continuous monitor is running.
        assertTrue(monitoring(connectivity));

        service.setConsent(ModeController.MODE_OFF);
        drain(TaskQueue.InstanceHolder.INSTANCE);
        // no monitor is left for a network change to reach
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        service.setConsent(1);
        drain(TaskQueue.InstanceHolder.INSTANCE);
        assertTrue(monitoring(connectivity));
        CountDownLatch measured = measured();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Calling onAvailable on every registered callback stands in for a network change
            // reaching the restarted monitor.
            callback.onAvailable(null);
        }
        assertTrue(measured.await(10, TimeUnit.SECONDS));
        // Exactly one stored row named "continuous" shows the monitor that returned with the
        // second consent measured once.
        assertEquals(1, continuousRows());
    }
}

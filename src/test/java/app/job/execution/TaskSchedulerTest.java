/*
 * Robolectric tests that drive the task engine through Bootstrap's shared graph. Each test writes
 * a one-task config into the config repository, has the factory build the task from it by name,
 * and hands the task to the scheduler. The test then pumps the main looper until job results, task
 * state or platform shadows show the outcome. configure must run before task, since the task's
 * jobs, triggers and schedule come from the stored config. Most tests grant consent first; one
 * test shows that without consent a task does not run.
 */
package app.job.execution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;
import app.device.Bootstrap;
import app.events.maps.BundleJobScheduleConverter;
import app.job.base.BaseJob;
import app.events.maps.PersistableJobScheduleConverter;
import app.execution.pipeline.AlarmManagerExecutionPipeline;
import app.location.data.ChargingStateDataSource;
import app.location.data.DeviceNetworkStateRepository;
import app.location.data.NetworkConnectionDataSource;
import app.location.maps.EventType;
import app.metrics.maps.ConfigJsonConverter;
import app.model.ConfigResult;
import app.trigger.TriggerChecker;
import c.e.b.e.schedule.Schedule;
import com.opensignal.sdk.data.task.JobSchedulerService;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The task engine as the SDK's start joins it (Bootstrap's graph). */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bootstrap sdk = Bootstrap.INSTANCE;
    /**
     * Feeds location.freshness_time_in_ms into the next configure call. The location-trigger test
     * lowers it to 300 ms so that a fix can age past it within the test.
     */
    private long freshnessMs = 600000;

    @Before
    public void setUp() {
        // Each test initialises the shared Bootstrap with the Robolectric application before any
        // repository is used.
        sdk.initialise(app);
    }

    /** Puts back config tasks of the given jobs (comma-separated JSON names), triggers and schedule. */
    private void configure(String name, String jobs, String execute, String interrupt, long delay, long period, int count) {
        // The config always holds exactly one task. jobs, execute and interrupt are spliced raw
        // into JSON arrays, so callers pass quoted names and an empty string for none. For
        // example, configure("core", "\"CORE\"", "", "", 0, 100, 3) gives initial delay 0, repeat
        // period 100 ms and repeat count 3.
        String json = "{\"content\":{\"lastModifiedAt\":\"\",\"metaId\":1,\"config_id\":1,\"config_hash\":\"h\",\"config\":{\"location\":{\"freshness_time_in_ms\":" + freshnessMs + ",\"update_interval_ms\":1000,"
                + "\"distance_freshness_in_meters\":10},\"tasks\":[{"
                + "\"name\":\"" + name + "\",\"data_endpoint\":\"/" + name + "\",\"schedule\":{\"initial_delay_in_ms\":" + delay
                + ",\"repeat_period_in_ms\":" + period + ",\"repeat_count\":" + count + "},\"jobs\":[" + jobs + "],"
                + "\"execution_triggers\":[" + execute + "],\"interruption_triggers\":[" + interrupt + "]}]}}}";
        // The mapped result is cast to ConfigResult.Success. Any other result fails the test at
        // this point.
        sdk.configRepository().saveConfig("back", (ConfigResult.Success) new ConfigJsonConverter().map(json));
    }

    private Task task(String name) {
        // Only the name is passed. The task's content comes from the config stored last, so
        // configure must come first.
        return sdk.getTaskFactory().createTask(null, name, null, null);
    }

    private static void waitFor(BooleanSupplier condition, long ms) throws Exception {
        // Polls every 50 ms for up to ms, idling the main looper each round so that posted
        // callbacks run. On timeout it returns quietly and leaves the caller's assert to fail.
        // With () -> false it is a plain wait of ms that still pumps the looper.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs callbacks posted during the final sleep, even when the condition was
        // already met.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private int results() {
        // Counts every stored job result, across all tasks and runs.
        return sdk.getJobResultRepository().getAll().size();
    }

    @Test
    public void coreAndDownloadRunOnExecServiceAndLeaveResults() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        // Zero delay, period and count give a single run. Each of its two jobs stores one result,
        // so 2 are expected.
        configure("speed", "\"CORE\",\"DOWNLOAD_SPEED\"", "", "", 0, 0, 0);
        sdk.getTaskScheduler().beginScheduleFlow(task("speed"), null, false);
        waitFor(() -> results() == 2, 9000);
        assertEquals(2, results());
    }

    /** The simulated speed jobs finish with the values their code gives. */
    @Test
    public void speedJobsGiveTheirValues() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        for (String job : new String[] {"UPLOAD_SPEED", "LATENCY", "UDP", "VIDEO"}) {
            // The config is rewritten before each task is built, so each task comes from a config
            // naming only its own job.
            configure(job, "\"" + job + "\"", "", "", 0, 0, 0);
            sdk.getTaskScheduler().beginScheduleFlow(task(job), null, false);
        }
        waitFor(() -> results() == 4, 9000);
        java.util.Map<String, Long> speeds = new java.util.HashMap<>();
        for (com.app.sdk.common.result.JobResult result : sdk.getJobResultRepository().getAll()) {
            // Each result is cast to SpeedResult and keyed by its result type. Four distinct types
            // give four entries.
            speeds.put(result.getResultType(), ((task.results.SpeedResult) result).getSpeed());
        }
        // TreeMap sorts the keys, so the string compares in a fixed order.
        assertEquals("{LATENCY=80, UDP=80, UPLOAD_SPEED=91000, VIDEO=80}", new java.util.TreeMap<>(speeds).toString());
    }

    /** Runs three times, each run under a new task id, and is then left alone. */
    @Test
    public void repeatingTaskRunsAgain() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        // A 100 ms period with a count of 3 gives three runs about 100 ms apart.
        configure("core", "\"CORE\"", "", "", 0, 100, 3);
        sdk.getTaskScheduler().scheduleTasks(Collections.singletonList(task("core")));
        waitFor(() -> results() == 3, 15000);
        assertEquals(3, results());
        // The stored schedule's execution count matches the number of results.
        assertEquals(3, sdk.getTaskRepository().getScheduledTasks().get(0).getSchedule().getCurrentExecutionCount());
        // Waiting 400 ms more, four periods, shows that no fourth run happens once the count is
        // reached.
        waitFor(() -> false, 400);
        assertEquals(3, results());
    }

    /** A config update while the task runs keeps its repeat going. */
    @Test
    public void configUpdateDuringRunKeepsRepeat() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        configure("udp", "\"UDP\"", "", "", 0, 100, 2);
        sdk.getTaskScheduler().scheduleTasks(Collections.singletonList(task("udp")));
        waitFor(() -> false, 500);
        // The same task is scheduled a second time 500 ms in, while its repeat is still going. The
        // test passes only if both configured runs still complete.
        sdk.getTaskScheduler().scheduleTasks(Collections.singletonList(task("udp")));
        waitFor(() -> results() == 2, 6000);
        assertEquals(2, results());
    }

    /** A task whose last job gives no result (VALID_LOCATION with a fresh fix) completes and repeats. */
    @Test
    public void taskEndingWithValidLocationCompletesAndRepeats() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        configure("where", "\"VALID_LOCATION\"", "", "", 0, 100, 2);
        // The receive time, the fifth argument, is now, so the fix is fresh against the configured
        // 600000 ms freshness and VALID_LOCATION has a fix to accept.
        sdk.getLocationRepository().setLastLocation(new app.model.DeviceLocation(48.0, 2.0, "gps", 0L,
                System.currentTimeMillis(), 0.0, 0f, 0f, 1f, 0, false));
        sdk.getTaskScheduler().scheduleTasks(Collections.singletonList(task("where")));
        // Completion is read from the execution count, because this job stores no result to count.
        BooleanSupplier ranTwice = () -> sdk.getTaskRepository().getScheduledTasks().get(0).getSchedule().getCurrentExecutionCount() == 2;
        waitFor(ranTwice, 3000);
        assertTrue(ranTwice.getAsBoolean());
    }

    @Test
    public void screenOnTriggerWaitsForBroadcast() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display is switched off first, so that the only way for the trigger to be met is the
        // broadcast sent below.
        Shadows.shadowOf(display).setState(Display.STATE_OFF);
        configure("screen", "\"CORE\"", "\"SCREEN_ON\"", "", 0, 0, 0);
        sdk.getTaskScheduler().beginScheduleFlow(task("screen"), null, false);
        waitFor(() -> false, 300);
        assertEquals(0, results());
        // After 300 ms with no run, the stored task is in WAITING_FOR_TRIGGERS.
        assertEquals(Task.State.WAITING_FOR_TRIGGERS, sdk.getTaskRepository().getScheduledTasks().get(0).getState());
        // The screen-on broadcast reaches the receiver registered for the trigger, and the task
        // then runs once.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> results() == 1, 3000);
        assertEquals(1, results());
    }

    /** A task on each location trigger waits for a location that meets it, set through LocationManager. */
    @Test
    public void locationTriggersWaitForALocationThatMeetsThem() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        // Fine-location permission allows the repository to ask LocationManager for GPS updates.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested before the tasks exist, so that a GPS request gets registered.
        sdk.getLocationRepository().requestNewLocation();
        // This is set before configure, so both tasks are built from a config with 300 ms
        // freshness.
        freshnessMs = 300;
        configure("improved", "\"CORE\"", "\"LOCATION_HAS_IMPROVED\"", "", 0, 0, 0);
        sdk.getTaskScheduler().beginScheduleFlow(task("improved"), null, false);
        configure("expired", "\"CORE\"", "\"LOCATION_EXPIRED\"", "", 0, 0, 0);
        sdk.getTaskScheduler().beginScheduleFlow(task("expired"), null, false);
        // The test waits until a GPS request is registered, then 500 ms more, to show that neither
        // trigger fires without a fix.
        waitFor(() -> !Shadows.shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 5000);
        waitFor(() -> false, 500);
        assertEquals(0, results());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.0);
        fix.setLongitude(13.0);
        fix.setTime(System.currentTimeMillis());
        // The wall clock and the elapsed-realtime clock are both set to now, so the fix is current
        // whichever one is checked.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> results() == 1, 3000);
        waitFor(() -> false, 300);
        // Exactly one result: the fresh first fix meets LOCATION_HAS_IMPROVED, but
        // LOCATION_EXPIRED is not yet met.
        assertEquals(1, results());
        assertEquals("improved", sdk.getJobResultRepository().getAll().get(0).getTaskName());

        // The test sleeps 350 ms of wall time and then idles the looper by 300 ms. This lets the
        // fix age past freshness and lets the expiry check run, so the expired task adds the
        // second result.
        Thread.sleep(freshnessMs + 50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(freshnessMs));
        waitFor(() -> results() == 2, 3000);
        assertEquals(2, results());
    }

    /** After a restart over the same storage, rescheduling registers the screen receiver again. */
    @Test
    public void triggersAreRegisteredAgainAfterRestart() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        configure("screen", "\"CORE\"", "\"SCREEN_ON\"", "", 0, 0, 0);
        sdk.getTaskScheduler().beginScheduleFlow(task("screen"), null, false);
        // A second Application attached to the same base context acts as a process restart over
        // the same storage.
        Application restarted = new Application();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        sdk.initialise(restarted);
        // After initialising on the restarted application, rescheduleAll registers the stored
        // task's triggers again.
        sdk.getTaskScheduler().rescheduleAll();
        // The restarted application shares app's base context, so its registrations show up in
        // app's shadow. The count of 2 is the first registration plus the one made after the
        // restart.
        long screenReceivers = Shadows.shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof app.state.maps.ScreenReceiver).count();
        assertEquals(2, screenReceivers);
    }

    @Test
    public void interruptionTriggerStopsRunningTask() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        // DOWNLOAD_SPEED runs under a SCREEN_ON execution trigger and a SCREEN_OFF interruption
        // trigger.
        configure("speed", "\"DOWNLOAD_SPEED\"", "\"SCREEN_ON\"", "\"SCREEN_OFF\"", 0, 0, 0);
        sdk.getTaskScheduler().beginScheduleFlow(task("speed"), null, false);
        waitFor(() -> false, 1000);
        // After one second the task is still listed as running, so the download job has not
        // finished yet.
        assertEquals(1, sdk.getTaskRepository().getRunningTasks().size());
        // SCREEN_OFF removes the task from the running tasks.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> sdk.getTaskRepository().getRunningTasks().isEmpty(), 3000);
        assertEquals(0, sdk.getTaskRepository().getRunningTasks().size());
        // Five more seconds with no result show that the interrupted job never stores one.
        waitFor(() -> false, 5000);
        assertEquals(0, results());
    }

    /** A job's error stops the task's other jobs, and the task tells its listener that it stopped. */
    @Test
    public void aJobErrorStopsTheTasksOtherJobs() {
        // There is no consent and no scheduler here. The jobs are started and executed by hand.
        configure("send", "\"SEND_RESULTS\",\"CORE\"", "", "", 0, 0, 0);
        Task task = task("send");
        java.util.List<String> heard = new java.util.ArrayList<>();
        // A dynamic proxy records each TaskListener method name in call order. The handler always
        // returns null.
        task.setTaskListener((TaskListener) java.lang.reflect.Proxy.newProxyInstance(TaskListener.class.getClassLoader(),
                new Class<?>[] {TaskListener.class}, (proxy, method, args) -> heard.add(method.getName()) ? null : null));
        // The task is marked STARTED and every job's onStart receives it before the first job
        // executes.
        task.setState(Task.State.STARTED);
        task.getJobs().forEach(job -> job.onStart(task));
        // no API secret is stored, so SEND_RESULTS ends in its error
        task.getJobs().get(0).execute(task.getTaskId(), "send", null);
        // The error is reported first, then the stop that follows from halting the remaining jobs.
        assertEquals("[onError, onStop]", heard.toString());
        // CORE, the second job, never executed and ends up STOPPED.
        assertEquals(BaseJob.JobStatus.STOPPED, task.getJobs().get(1).getStatus());
    }

    @Test
    public void consentRequiredTaskWaitsForConsent() throws Exception {
        // Consent is deliberately not granted before scheduling.
        configure("core", "\"CORE\"", "", "", 0, 0, 0);
        Task task = task("core");
        sdk.getTaskScheduler().beginScheduleFlow(task, null, false);
        waitFor(() -> false, 300);
        // Without consent, nothing runs within 300 ms.
        assertEquals(0, results());
        sdk.getConsentStorage().setUserConsent(true);
        // Once consent is granted, rescheduleStoredTasks takes the stored task and runs it once.
        sdk.getTaskScheduler().rescheduleStoredTasks();
        waitFor(() -> results() == 1, 3000);
        assertEquals(1, results());
    }

    /**
     * After a run, a task repeating every minute waits on JobScheduler with its schedule in the
     * extras; when its time has come the JobService runs it and finishes the job.
     */
    @Test
    public void longRepeatWaitsOnJobSchedulerAndTheJobServiceRunsIt() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        // Period 60000 ms. After the first run, the next run is waiting on JobScheduler.
        configure("core", "\"CORE\"", "", "", 0, 60000, -1);
        sdk.getTaskScheduler().scheduleTasks(Collections.singletonList(task("core")));
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> !jobScheduler.getAllPendingJobs().isEmpty(), 3000);
        JobInfo job = jobScheduler.getAllPendingJobs().get(0);
        // The pending job's minimum latency equals the period. Its extras carry the schedule as it
        // stood after one run: count 1 and one result.
        assertEquals(60000L, job.getMinLatencyMillis());
        Schedule schedule = new PersistableJobScheduleConverter().mapBack(job.getExtras()).getSchedule();
        assertEquals(1, schedule.getCurrentExecutionCount());
        assertEquals(1, results());

        // A minute later: the schedule in the extras is due.
        PersistableBundle extras = new PersistableBundle(job.getExtras());
        // The execution time is set to the last successful run time. The schedule carried in the
        // extras then reads as due.
        extras.putLong("key_schedule_execution_time", schedule.getLastSuccessfulExecutionTime());
        // The parameters carry the pending job's id and the edited extras, and nothing else.
        JobParameters parameters = new JobParameters(null, null, job.getId(), extras, null, null, 0, false, false, false, null, null, null);
        // The service is built by Robolectric and driven directly. Success means both a second
        // result and the job being reported finished.
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        service.onStartJob(parameters);
        waitFor(() -> Shadows.shadowOf(service).getIsJobFinished(), 3000);
        assertEquals(2, results());
        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
    }

    /** The alarm pipeline's alarm carries the schedule, and its receiver brings the task back. */
    @Test
    public void alarmPipelineReceiverBringsTaskBack() throws Exception {
        sdk.getConsentStorage().setUserConsent(true);
        configure("core", "\"CORE\"", "", "", 0, 60000, -1);
        Task task = task("core");
        // The task is stored first, so the alarm's receiver has a task to bring back.
        sdk.getTaskRepository().addOrReplaceTask(task);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new AlarmManagerExecutionPipeline(app, alarmManager, new BundleJobScheduleConverter()).onTaskRetry(task, 0, false);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarmManager).peekNextScheduledAlarm();
        // The alarm's pending intent carries the schedule bundle under the pipeline's extra key.
        Bundle extras = Shadows.shadowOf(alarm.operation).getSavedIntent().getBundleExtra("com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA");
        // The schedule survives the round trip through the bundle with its 60000 ms period.
        assertEquals(60000L, new BundleJobScheduleConverter().mapBack(extras).getSchedule().getRepeatPeriodInMillis());
        // Firing the alarm delivers the intent to the receiver, which runs the task once.
        Shadows.shadowOf(alarmManager).fireAlarm(alarm);
        waitFor(() -> results() == 1, 3000);
        assertEquals(1, results());
    }

    /** A stored task reads back with its triggers, jobs and schedule. */
    @Test
    public void storedTaskReadsBackWhole() {
        configure("both", "\"CORE\",\"VIDEO\"", "\"WIFI_CONNECTED\"", "\"POWER_DISCONNECTED\"", 5, 60000, 3);
        // The first three values match the config. The others are distinct values, so the equality
        // check shows that each one was kept.
        Schedule schedule = new Schedule(5L, 60000L, 3, 10L, 20L, 30L, -1L, 2, true, false, false, true);
        Task task = sdk.getTaskFactory().createTask(null, "both", null, schedule);
        sdk.getTaskRepository().addOrReplaceTask(task);
        Task stored = sdk.getTaskRepository().findTaskByName(task);
        assertEquals(schedule, stored.getSchedule());
        // The first trigger in each list has the event type named in configure.
        assertEquals(EventType.WIFI_CONNECTED, stored.getExecuteTriggers().get(0).dataType());
        assertEquals(EventType.POWER_DISCONNECTED, stored.getInterruptionTriggers().get(0).dataType());
        assertEquals("VIDEO", stored.getJobs().get(1).getName());
        // The execute count read from storage is 2, the schedule's eighth argument.
        assertEquals(2, sdk.getTaskRepository().getExecuteCount(task));
    }

    /** Backoff holds a task 12 h after its start unless Wi-Fi and power are both on, and 42 h unless Wi-Fi is on. */
    @Test
    public void backoffWindowFollowsWifiAndPower() {
        DeviceNetworkStateRepository network = new DeviceNetworkStateRepository(sdk.deviceSdk(),
                (android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE),
                (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A sticky battery broadcast with EXTRA_PLUGGED set to 0 makes the charging source start
        // out unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0));
        ChargingStateDataSource charging = new ChargingStateDataSource(app);
        assertEquals(false, charging.isCharging());
        // The checker is built by hand, so its backoff reads the network and charging sources set
        // up here.
        ExecutionChecker checker = new ExecutionChecker(new TriggerChecker(), sdk.getTaskRepository(), sdk.deviceBootTimeTracker(),
                new TaskExecuteExponentialBackoff(sdk.deviceBootTimeTracker(), new NetworkConnectionDataSource(network), charging),
                sdk.getJobResultRepository(), sdk.getConsentStorage());
        configure("b", "\"CORE\"", "", "", 0, 0, -1);
        long now = System.currentTimeMillis();
        // The two tasks differ only in the fourth Schedule argument, their start time: 13 h ago
        // and 43 h ago.
        Task started13h = sdk.getTaskFactory().createTask(null, "b", null,
                new Schedule(0L, 0L, -1, now - 13 * 3600000L, -1L, -1L, -1L, 0, true, false, false, false));
        Task started43h = sdk.getTaskFactory().createTask(null, "b", null,
                new Schedule(0L, 0L, -1, now - 43 * 3600000L, -1L, -1L, -1L, 0, true, false, false, false));
        charging.setCharging(true);
        network.setCachedWifiState(true);
        // With Wi-Fi and power both on, the task started 13 h ago is not held.
        assertEquals(false, checker.shouldBackoff(started13h));
        charging.setCharging(false);
        // With power off, the 13 h task falls in the window from 12 h to 42 h, which needs both
        // Wi-Fi and power, so it is held.
        assertEquals(true, checker.shouldBackoff(started13h));
        // The 43 h task is past 42 h, so Wi-Fi alone is enough and it is not held.
        assertEquals(false, checker.shouldBackoff(started43h));
        network.setCachedWifiState(false);
        // With Wi-Fi off as well, the 43 h task is held.
        assertEquals(true, checker.shouldBackoff(started43h));
    }
}

/*
 * Tests the data collection SDK against a local stub API server. Starting in the background
 * process fetches configs and schedules tasks. Consent lets tasks run and upload signed results,
 * commands sent as intents run through TaskSdkService, and a bound client hears job events. Each
 * test starts a fresh server, clears DataCollector's initialised flag and reinitialises Bootstrap.
 * Robolectric does not run started services by itself, so runStartedServices feeds the
 * started-service queue into TaskSdkService instances. Much work runs on other threads, so waitFor
 * polls while idling the main looper.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.Process;
import app.command.DisableSdkCommand;
import app.command.EnableSdkCommand;
import app.command.FlushCommand;
import app.command.ResetCommand;
import app.command.ResetSessionCommand;
import app.command.SaveDeviceIdTimeCommand;
import app.command.ScheduleTaskCommand;
import app.command.SetCollectionConsentCommand;
import app.device.Bootstrap;
import app.execution.pipeline.OnJobResultTestListener;
import app.execution.pipeline.TaskJob;
import app.job.execution.Task;
import app.sdk.core.domain.model.Measurement;
import c.e.b.e.schedule.Schedule;
import com.opensignal.sdk.data.task.JobSchedulerService;
import com.opensignal.sdk.data.task.TaskSdkService;
import android.view.Display;
import android.view.WindowManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import sdk.core.model.ApiSecret;
import sdkserver.SdkApiServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {
    /**
     * The same key is given to the server and saved in the secrets, so the server's hmacValid
     * check passes for uploads the SDK signs.
     */
    private static final String HMAC_KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";
    /**
     * start opens the secrets saved under this same string. Any other string finds none, as the
     * last test shows.
     */
    private static final String GIVEN_SECRETS = "seeded-secrets";

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, and url() then supplies the addresses stored
        // in the secrets.
        server = SdkApiServer.start(0, new File("stubs/sdkserver/config.json"), HMAC_KEY, null);
        // start does its work only while this flag is false, so clearing it lets every test start
        // the SDK anew.
        DataCollector.initialised.set(false);
        Bootstrap.INSTANCE.initialise(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void inBackgroundProcess() {
        // The current process is reported as the package's ":background_collection_sdk" process,
        // so start behaves as it does in that process.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":background_collection_sdk", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private void startWithSeededSecrets() throws Exception {
        inBackgroundProcess();
        // The secrets pair the server's url as the config base with url plus "/data/" as the
        // upload base.
        Bootstrap.INSTANCE.getSecretsCryptor().save(new ApiSecret(HMAC_KEY, "client-id", "client-secret", "", "",
                server.url(), server.url() + "/data/"), GIVEN_SECRETS);
        DataCollector.start(app, GIVEN_SECRETS);
        // start returns before the back config arrives. The stub's hash "stub-1" shows that the
        // fetch has finished.
        waitFor(() -> "stub-1".equals(hash()));
    }

    /**
     * Returns null while no back config is stored.
     */
    private static String hash() {
        return Bootstrap.INSTANCE.getConfigRepository().getBackConfig() == null ? null
                : Bootstrap.INSTANCE.getConfigRepository().getBackConfig().getHash();
    }

    private static List<String> scheduledTaskNames() {
        List<String> names = new ArrayList<>();
        for (Task task : Bootstrap.INSTANCE.getTaskRepository().getScheduledTasks()) {
            names.add(task.getTaskName());
        }
        return names;
    }

    private static Schedule schedule(long initialDelay) {
        // Only the first argument, the initial delay, varies between the tests' schedules. 0 makes
        // the task due at once, while 3600000 (an hour in ms) leaves it waiting.
        return new Schedule(initialDelay, 3600000L, -1, -1L, -1L, -1L, -1L, 0, false, false, false, true);
    }

    private void runStartedServices() {
        // The loop runs until getNextStartedService returns null. Each intent goes to a new
        // TaskSdkService through create and startCommand, and any services those start are picked
        // up by the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(TaskSdkService.class, intent).create().startCommand(0, 1);
        }
    }

    private void run(TaskJob command) {
        // Commands take the SDK's own intent path: createIntent wraps the TaskJob, and draining
        // the queue runs it.
        app.startService(TaskSdkService.createIntent(app, command));
        runStartedServices();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 20 s. Idling the main looper on each round lets posted callbacks complete
        // while the background threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void startInTheBackgroundProcessFetchesTheBackConfigAndSchedulesItsTasks() throws Exception {
        startWithSeededSecrets();

        assertEquals("client-id", Bootstrap.INSTANCE.settingsHolder().getStore().getClientId());
        // containsAll allows other tasks to be scheduled as well.
        assertTrue(scheduledTaskNames().containsAll(java.util.Arrays.asList("update_config", "core", "send_results")));
        // The front config arrives separately from the back config, so it gets its own wait, and
        // its stub hash is "stub-front-1".
        waitFor(() -> Bootstrap.INSTANCE.getConfigRepository().getFrontConfig() != null);
        assertEquals("stub-front-1", Bootstrap.INSTANCE.getConfigRepository().getFrontConfig().getHash());
    }

    /** The job's task keeps its stored flags: update_config, which needs no consent, still needs none. */
    @Test
    public void aTaskWaitingOnTheJobSchedulerRunsWhenItsJobStarts() throws Exception {
        startWithSeededSecrets();
        // Giving consent starts services, which must be drained for it to take effect.
        DataCollector.giveConsent(app);
        runStartedServices();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Jobs reach the JobScheduler asynchronously, so the test waits for the pending
        // update_config job.
        waitFor(() -> scheduler.getAllPendingJobs().stream().anyMatch(DataCollectorTest::isUpdateConfigJob));
        JobInfo job = scheduler.getAllPendingJobs().stream().filter(DataCollectorTest::isUpdateConfigJob).findFirst().get();
        PersistableBundle extras = new PersistableBundle(job.getExtras());
        // The extras are copied and the execution time is set 1 ms in the past, so the job is due
        // when it is started by hand.
        extras.putLong("key_schedule_execution_time", System.currentTimeMillis() - 1);
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();

        // Only the job id and the adjusted extras are filled in. true means the work goes on after
        // onStartJob returns, and jobFinished marks its end, which the test waits for.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), extras, null, null, 0,
                false, false, false, null, null, null)));
        waitFor(() -> shadowOf(service).getIsJobFinished());
        Task stored = Bootstrap.INSTANCE.getTaskRepository().getScheduledTasks().stream()
                .filter(task -> task.getTaskName().equals("update_config")).findFirst().get();
        // The stored task keeps consentRequired false after running through the job.
        assertFalse(stored.getSchedule().getConsentRequired());
    }

    private static boolean isUpdateConfigJob(JobInfo job) {
        // A job counts as update_config when it targets JobSchedulerService and its pipeline-task
        // extra names update_config.
        return job.getService().getClassName().equals(JobSchedulerService.class.getName())
                && "update_config".equals(job.getExtras().getString("com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK"));
    }

    @Test
    public void consentedCollectionRunsATaskAndUploadsItsSignedResults() throws Exception {
        startWithSeededSecrets();
        DataCollector.giveConsent(app);
        runStartedServices();
        assertTrue(DataCollector.isConsentGiven());
        // With consent, the startup's core task runs and stores a result.
        waitFor(() -> !Bootstrap.INSTANCE.getJobResultRepository().getAll().isEmpty());

        run(new ScheduleTaskCommand(null, "send_results", null, schedule(0L)));
        waitFor(() -> !server.received().isEmpty());
        SdkApiServer.Upload upload = server.received().get(0);
        // The signature verifies, the path is the upload base plus the task name core, and the
        // body carries that task's result.
        assertTrue(upload.hmacValid);
        assertEquals("/data/core", upload.path);
        assertEquals("client-id", upload.clientId);
        assertTrue(upload.body, upload.body.contains("\"task_name\":\"core\""));
        // Accepted results are deleted, so a second send finds nothing to upload and the server
        // still holds one upload.
        waitFor(() -> Bootstrap.INSTANCE.getJobResultRepository().getAll().isEmpty());
        run(new ScheduleTaskCommand(null, "send_results", null, schedule(0L)));
        waitFor(() -> Bootstrap.INSTANCE.getTaskRepository().getRunningTasks().isEmpty());
        assertEquals(1, server.received().size());

        // Withdrawing consent leaves no running task, and a core task scheduled afterwards must
        // store no result within 500 ms.
        DataCollector.withdrawConsent(app);
        runStartedServices();
        assertFalse(DataCollector.isConsentGiven());
        assertTrue(Bootstrap.INSTANCE.getTaskRepository().getRunningTasks().isEmpty());
        run(new ScheduleTaskCommand(null, "core", null, schedule(0L)));
        Thread.sleep(500);
        assertTrue(Bootstrap.INSTANCE.getJobResultRepository().getAll().isEmpty());
    }

    /** An upload the server refuses, or a failed later set of several, ends the send in its error and keeps every result. */
    @Test
    public void resultsStayUntilEverySetIsAccepted() throws Exception {
        // Two speed results are inserted directly, so the test does not rely on a task run to
        // produce them.
        app.task.store.JobResultRepository results = Bootstrap.INSTANCE.getJobResultRepository();
        for (String endpoint : new String[] {"download", "upload"}) {
            results.insert(new task.results.SpeedResult(endpoint.length(), endpoint.length(), endpoint, "DOWNLOAD_SPEED", endpoint,
                    task.results.SpeedResult.SpeedTestType.DOWNLOAD, 10, ""));
        }
        // signed with a key that the server does not hold, so it answers 401
        Bootstrap.INSTANCE.settingsHolder().setStore(new ApiSecret("ff" + HMAC_KEY.substring(2), "client-id", "client-secret", "", "",
                server.url(), server.url() + "/data/"));
        // This uploader answers its listener at once: the first call succeeds and every later call
        // fails.
        app.netstats.StatsCallbacks secondFails = new app.netstats.StatsCallbacks() {
            private app.netstats.StatsCallbacks.StatsCallback listener;
            private int uploads;
            @Override public app.netstats.StatsCallbacks.StatsCallback getListener() { return listener; }
            @Override public void setListener(app.netstats.StatsCallbacks.StatsCallback listener) { this.listener = listener; }
            @Override public void upload(String url, byte[] body, java.util.Map<String, String> headers) {
                if (listener != null) {
                    listener.onResult(uploads++ == 0 ? new app.netstats.RequestResult.Success(new byte[0])
                            : new app.netstats.RequestResult.UnknownError(new java.io.IOException("refused")));
                }
            }
        };
        // The same job runs twice, once over HTTP with the key the server refuses and once with
        // secondFails. Both runs must report only onJobError and leave both results stored.
        for (app.netstats.StatsCallbacks uploader : new app.netstats.StatsCallbacks[] {
                new network.upload.HttpUrlUploader(new app.netstats.ThreadStatsTagger(Bootstrap.INSTANCE.deviceSdk())), secondFails}) {
            app.job.UploadResultsJob job = new app.job.UploadResultsJob(Bootstrap.INSTANCE.settingsHolder(), Bootstrap.INSTANCE.configUrlBuilder(),
                    results, uploader, (app.metrics.maps.Mapper) new app.metrics.maps.UploadJobDataMapper(), (app.metrics.maps.Mapper) new app.metrics.maps.JobResultJsonConverter(),
                    new app.netstats.HmacSigner(Bootstrap.INSTANCE.crashReporter()), Bootstrap.INSTANCE.crashReporter(), Bootstrap.INSTANCE.deviceBootTimeTracker());
            List<String> heard = new ArrayList<>();
            // A dynamic proxy records the name of every callback method called on it and returns
            // null for each.
            job.setCallback((app.job.core.JobCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {app.job.core.JobCallback.class}, (proxy, method, args) -> heard.add(method.getName()) ? null : null));
            job.execute(1, "send_results", null);
            assertEquals("[onJobError]", heard.toString());
            assertEquals(2, results.getAll().size());
        }
        // Only the HTTP run reaches the server, so both received requests come from it.
        assertEquals(2, server.received().size());
    }

    /** A restart of the SDK's process builds its graph over the stored tasks and triggers, and runs them. */
    @Test
    public void aRestartOverAStoredCustomTaskWithTriggersBuildsAndRunsIt() throws Exception {
        startWithSeededSecrets();
        DataCollector.giveConsent(app);
        runStartedServices();
        // The display is off, so the custom task does not run until the screen-on broadcast below.
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setState(Display.STATE_OFF);
        // Task 42 of type CORE is stored under the name custom-core, as the wait below shows.
        run(new ScheduleTaskCommand(42L, "custom", "CORE", schedule(0L)));

        // A new Application attached to the same base context plays the restarted process, and
        // Bootstrap is rebuilt over it while the stored tasks persist.
        Application restarted = new Application();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        Bootstrap.INSTANCE.initialise(restarted);
        // Clearing the flag again lets start run a second time.
        DataCollector.initialised.set(false);
        DataCollector.start(app, GIVEN_SECRETS);
        waitFor(() -> scheduledTaskNames().containsAll(java.util.Arrays.asList("update_config", "core", "custom-core")));
        assertFalse(ranCustomCore());
        // The screen-on broadcast fires the trigger, after which custom-core runs and stores a
        // result.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(this::ranCustomCore);
    }

    private boolean ranCustomCore() {
        return Bootstrap.INSTANCE.getJobResultRepository().getAll().stream().anyMatch(result -> result.getTaskName().equals("custom-core"));
    }

    @Test
    public void commandsRunThroughTaskSdkService() throws Exception {
        // inBackgroundProcess is not called in this test.
        DataCollector.start(app, GIVEN_SECRETS);
        runStartedServices();
        String deviceIdTime = Bootstrap.INSTANCE.getDeviceIdStore().getDeviceIdTime();
        // After start, a device id time is already stored.
        assertFalse(deviceIdTime.isEmpty());
        run(new SaveDeviceIdTimeCommand("1700000000000_abcdefgh"));
        assertEquals("1700000000000_abcdefgh", Bootstrap.INSTANCE.getDeviceIdStore().getDeviceIdTime());

        run(new SetCollectionConsentCommand(true));
        assertTrue(DataCollector.isConsentGiven());
        run(DisableSdkCommand.INSTANCE);
        assertFalse(Bootstrap.INSTANCE.getConfigRepository().isEnabled());
        run(EnableSdkCommand.INSTANCE);
        assertTrue(Bootstrap.INSTANCE.getConfigRepository().isEnabled());

        // The startup work runs directly so the regular tasks exist before the custom task is
        // added.
        Bootstrap.INSTANCE.startupTask().run();
        // The one-hour delay keeps custom-core scheduled instead of running.
        run(new ScheduleTaskCommand(42L, "custom", "CORE", schedule(3600000L)));
        assertTrue(scheduledTaskNames().contains("custom-core"));
        run(new FlushCommand());
        run(new ResetSessionCommand());
        // After flush and session reset, core and custom-core are scheduled again and a result
        // appears. Both conditions are waited on because they settle asynchronously.
        waitFor(() -> scheduledTaskNames().containsAll(java.util.Arrays.asList("core", "custom-core")));
        waitFor(() -> !Bootstrap.INSTANCE.getJobResultRepository().getAll().isEmpty());
        // By the time run returns, ResetCommand has cleared the stored results.
        run(new ResetCommand());
        assertTrue(Bootstrap.INSTANCE.getJobResultRepository().getAll().isEmpty());
    }

    @Test
    public void boundClientListsTaskInfosAndHearsJobEvents() throws Exception {
        Bootstrap.INSTANCE.startupTask().run();
        // The binder is taken straight from onBind for an explicit intent, with no bindService
        // call.
        IBinder binder = Robolectric.buildService(TaskSdkService.class).create().get()
                .onBind(new Intent(app, TaskSdkService.class));
        // Every transaction starts with this interface token. Code 2 registers the listener, and
        // code 1 returns the task infos.
        String descriptor = "com.opensignal.sdk.data.task.JobResultTestIBinder";
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        OnJobResultTestListener.Stub listener = new OnJobResultTestListener.Stub() {
            public void onJobStarted() { events.add("started"); }
            public void onJobSuccess(String resultJson) { events.add("success"); }
            public void onJobFinished(String resultJson) { events.add("finished " + resultJson); }
            public void onJobFailed(String error) { events.add("failed"); }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeStrongBinder(listener);
        binder.transact(2, data, Parcel.obtain(), 0);

        Parcel listing = Parcel.obtain();
        listing.writeInterfaceToken(descriptor);
        Parcel reply = Parcel.obtain();
        binder.transact(1, listing, reply, 0);
        // The reply is read from its start: first the exception header, then a typed list of
        // Measurement.
        reply.setDataPosition(0);
        reply.readException();
        List<Measurement> infos = reply.createTypedArrayList(Measurement.CREATOR);
        // The startup task run above leaves at least three infos to list.
        assertTrue(infos.size() >= 3);

        // Consent starts the CORE run, and the test waits for a finished event that mentions CORE.
        DataCollector.giveConsent(app);
        runStartedServices();
        waitFor(() -> events.stream().anyMatch(event -> event.startsWith("finished") && event.contains("CORE")));
        // the start of the CORE run is heard before its end (the startup's update_config may end first)
        String coreFinished = events.stream().filter(event -> event.startsWith("finished") && event.contains("CORE")).findFirst().get();
        assertTrue(events.subList(0, events.indexOf(coreFinished)).contains("started"));
    }

    @Test
    public void givenUnopenedSecretsTheSdkStartsWithoutSecretsAndFetchesNothing() throws Exception {
        // The process is the background one, but no secrets were saved under the given string, so
        // the settings store stays null.
        inBackgroundProcess();
        DataCollector.start(app, "unopened-secrets-from-the-app");
        assertNull(Bootstrap.INSTANCE.settingsHolder().getStore());
        assertTrue(scheduledTaskNames().contains("update_config"));
        Thread.sleep(500);
        // The stored back config has an empty hash instead of the stub's, and the server has
        // received no upload.
        assertEquals("", hash());
        assertTrue(server.received().isEmpty());
    }
}

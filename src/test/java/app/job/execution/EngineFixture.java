package app.job.execution;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import app.binder.BinderRegistry;
import app.contracts.Marker;
import app.database.table.DatabaseTable;
import app.device.DeviceHardware;
import app.device.DeviceSdk;
import app.device.ParentApplication;
import app.device.Telephony;
import app.events.maps.BundleJobScheduleConverter;
import app.events.maps.ReceiverTypeMapper;
import app.execution.pipeline.AlarmManagerExecutionPipeline;
import app.execution.pipeline.ExecServiceExecutionPipeline;
import app.execution.pipeline.TaskFactory;
import app.job.JobFactory;
import app.job.JobResultProcessor;
import app.job.mapper.BroadcastReceiverMapper;
import app.job.mapper.ConfigTaskMapper;
import app.job.mapper.JobMapper;
import app.job.mapper.JobResultMapper;
import app.job.mapper.TriggerMapper;
import app.job.table.BroadcastReceiverTable;
import app.job.table.JobResultTable;
import app.job.table.JobTable;
import app.job.table.TriggerTable;
import app.location.data.BroadcastReceiverRegistry;
import app.location.data.CallStateInfo;
import app.location.data.ChargingStateDataSource;
import app.location.data.ConsentStorage;
import app.location.data.ContextInfo;
import app.location.data.DeviceNetworkStateRepository;
import app.location.data.InstallationInfoRepository;
import app.location.data.NetworkConnectionDataSource;
import app.location.data.ScreenStateDataSource;
import app.location.data.SdkConfigRepository;
import app.location.data.SdkDataSource;
import app.location.data.WifiStateDataSource;
import app.location.maps.TriggerFactory;
import app.location.maps.TriggerList;
import app.logging.listener.SdkListener;
import app.metrics.maps.ConfigJsonConverter;
import app.metrics.maps.JobResultJsonConverter;
import app.metrics.maps.Mapper2;
import app.metrics.maps.UploadJobDataMapper;
import app.model.DeviceLocation;
import app.netstats.ConfigUrlBuilder;
import app.netstats.HmacSigner;
import app.netstats.ResultListeners;
import app.netstats.StatsCallbacks;
import app.receivers.ReceiverRegistry;
import app.state.maps.ReceiverFactory;
import app.storage.file.FileKeyValueRepository;
import app.task.store.DeviceBootTimeTracker;
import app.task.store.JobResultRepository;
import app.task.store.Listeners;
import app.task.store.ReceiverTypeRepository;
import app.task.store.SettingsHolder;
import app.task.store.TaskRepository;
import app.trigger.TriggerChecker;
import app.trigger.TriggerRegistry;
import app.trigger.TriggerSlot;
import c.e.b.d.database.DatabaseHelper;
import c.e.b.d.database.SqliteDataSource;
import c.e.b.e.schedule.ScheduleTypes;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import location.validation.LocationValidator;
import org.robolectric.RuntimeEnvironment;

/** The task engine's parts, joined as the SDK's start joins them. */
class EngineFixture {
    final Context context = RuntimeEnvironment.getApplication();
    final FileKeyValueRepository kv = new FileKeyValueRepository(new File(context.getFilesDir(), "sdk"), "kv.json", new HashMap<>(), Runnable::run);
    final DeviceBootTimeTracker clock = new DeviceBootTimeTracker(kv);
    final ConsentStorage consent = new ConsentStorage(context.getSharedPreferences("consent", Context.MODE_PRIVATE));
    final SdkConfigRepository configRepository = new SdkConfigRepository(kv, new ConfigJsonConverter(), Runnable::run);
    final JobTable running = new JobTable("currently_running_tasks");
    final JobTable scheduled = new JobTable("scheduled_tasks");
    final JobResultTable results = new JobResultTable();
    final TriggerTable triggers = new TriggerTable();
    final BroadcastReceiverTable receivers = new BroadcastReceiverTable();
    final SqliteDataSource dataSource = new SqliteDataSource(new DatabaseHelper(context, 1,
            Arrays.<DatabaseTable<?>>asList(running, scheduled, results, triggers, receivers)));
    final JobResultRepository jobResultRepository = new JobResultRepository(dataSource,
            new JobResultMapper(clock, (Mapper2) new JobResultJsonConverter()), results);
    final DeviceSdk deviceSdk = new DeviceSdk();
    final ScreenStateDataSource screen = new ScreenStateDataSource(deviceSdk,
            (PowerManager) context.getSystemService(Context.POWER_SERVICE), (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    final ChargingStateDataSource charging = new ChargingStateDataSource(context);
    final DeviceNetworkStateRepository networkState = new DeviceNetworkStateRepository(deviceSdk,
            (WifiManager) context.getSystemService(Context.WIFI_SERVICE), (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    final NetworkConnectionDataSource network = new NetworkConnectionDataSource(networkState);
    final WifiStateDataSource wifi = new WifiStateDataSource(networkState);
    final CallStateInfo call = new CallStateInfo();
    final ContextInfo events = new ContextInfo(context);
    final TriggerFactory triggerFactory = new TriggerFactory(screen, charging, wifi, network, call, events, null, null, new SdkDataSource());
    final SdkListener crash = new SdkListener() {
        public void logException(Throwable throwable) { }
        public void log(String message) { }
    };
    final Marker marker = new Marker() { };
    final SettingsHolder settings = new SettingsHolder(kv);
    final ParentApplication parent = new ParentApplication(context, crash);
    final Listeners location = new Listeners() {
        public DeviceLocation getLastLocation() { return null; }
        public void requestNewLocation() { }
        public void addLocationListener(ValueListener l) { }
        public void removeLocationListener(ValueListener l) { }
        public boolean hasLocationListener(ValueListener l) { return false; }
        public void addRefreshListener(ActionListener l) { }
        public void removeRefreshListener(ActionListener l) { }
        public boolean hasRefreshListener(ActionListener l) { return false; }
    };
    final ConfigUrlBuilder urls = new ConfigUrlBuilder(consent, settings, configRepository, deviceSdk, new DeviceHardware(deviceSdk, marker),
            new InstallationInfoRepository(kv, clock), parent,
            new Telephony(deviceSdk, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), marker), location, "1");
    final JobFactory jobFactory = new JobFactory((ResultListeners) new Downloader(), new Uploader(), clock, jobResultRepository, settings,
            location, new LocationValidator(clock, configRepository), parent, urls, deviceSdk, new HmacSigner(crash), crash,
            (app.metrics.maps.Mapper) new UploadJobDataMapper(), (app.metrics.maps.Mapper) new JobResultJsonConverter());
    final TaskRepository taskRepository = new TaskRepository(dataSource, new JobMapper(triggerFactory, jobFactory, jobResultRepository), running, scheduled);
    final TriggerSlot slot = new TriggerSlot();
    final ReceiverRegistry receiverRegistry = new ReceiverRegistry(context, new ReceiverFactory(screen, charging, wifi, network, call, events),
            new ReceiverTypeRepository(dataSource, new BroadcastReceiverMapper(), receivers), new BroadcastReceiverRegistry(), new ReceiverTypeMapper());
    final TriggerRegistry triggerRegistry = new TriggerRegistry(new TriggerList(dataSource, new TriggerMapper(triggerFactory), triggers), slot,
            Collections.emptyList(), receiverRegistry, taskRepository);
    final TriggerChecker triggerChecker = new TriggerChecker();
    final ExecutionChecker executionChecker = new ExecutionChecker(triggerChecker, taskRepository, clock,
            new TaskExecuteExponentialBackoff(clock, network, charging), jobResultRepository, consent);
    final TaskExecutor executor = new TaskExecutor(new ExecServiceExecutionPipeline(Executors.newCachedThreadPool()),
            new AlarmManagerExecutionPipeline(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), new BundleJobScheduleConverter()),
            executionChecker, taskRepository);
    final ConfigTaskMapper taskMapper = new ConfigTaskMapper(triggerFactory, jobFactory, jobResultRepository, clock);
    final TaskScheduler scheduler = new TaskScheduler(executor, taskRepository, executionChecker, triggerChecker, triggerRegistry, slot,
            new ScheduleTypes(), new JobResultProcessor(new BinderRegistry()),
            new TaskFactory(triggerFactory, jobFactory, jobResultRepository, clock, configRepository, taskMapper), clock, consent);

    static class Downloader implements ResultListeners {
        ResultListener listener;
        public ResultListener getListener() { return listener; }
        public void setListener(ResultListener l) { listener = l; }
        public void download(String url, Map<String, String> headers) { }
    }

    static class Uploader implements StatsCallbacks {
        StatsCallback listener;
        public StatsCallback getListener() { return listener; }
        public void setListener(StatsCallback l) { listener = l; }
        public void upload(String url, byte[] payload, Map<String, String> headers) { }
    }
}

/*
 * initialise is the only path that builds. Under the instance lock it records the Application and
 * calls reset, then build; once the lock is released it runs the queued blocks. build wires the
 * parts in dependency order: first a single-thread executor and a file-backed key-value store,
 * then the SQLite tables and the location, device-state and receiver sources, and finally the job
 * factory, task repository and scheduler. startupTask is the Runnable that puts the built graph to
 * work.
 */
package app.device

import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import app.binder.BinderRegistry
import app.data.DataSource
import app.database.entity.JobEntity
import app.database.entity.JobResultEntity
import app.database.table.DatabaseTable
import app.events.maps.PersistableJobScheduleConverter
import app.events.maps.ReceiverTypeMapper
import app.execution.pipeline.ExecServiceExecutionPipeline
import app.execution.pipeline.JobSchedulerExecutionPipeline
import app.execution.pipeline.TaskFactory
import app.job.JobFactory
import app.job.JobResultProcessor
import app.job.execution.BackConfigInitialiser
import app.job.execution.ExecutionChecker
import app.job.execution.TaskExecuteExponentialBackoff
import app.job.execution.TaskExecutor
import app.job.execution.TaskScheduler
import app.job.mapper.BroadcastReceiverMapper
import app.job.mapper.ConfigTaskMapper
import app.job.mapper.JobMapper
import app.job.mapper.JobResultMapper
import app.job.mapper.TriggerMapper
import app.job.table.BroadcastReceiverTable
import app.job.table.JobResultTable
import app.job.table.JobTable
import app.job.table.TriggerTable
import app.location.FusedLocationDataSource
import app.location.data.CallStateInfo
import app.location.data.ChargingStateDataSource
import app.location.data.ConsentStorage
import app.location.data.ContextInfo
import app.location.data.DeviceNetworkStateRepository
import app.location.data.InstallationInfoRepository
import app.location.data.JobParametersRegistry
import app.location.data.LocationExpiredDataSource
import app.location.data.LocationHasImprovedDataSource
import app.location.data.LocationRepository
import app.location.data.NetworkConnectionDataSource
import app.location.data.ScreenStateDataSource
import app.location.data.SdkConfigRepository
import app.location.data.SdkDataSource
import app.location.data.WifiStateDataSource
import app.location.maps.TriggerFactory
import app.location.maps.TriggerList
import app.logging.listener.SdkListener
import app.metrics.maps.AndroidLocationMapper
import app.metrics.maps.ConfigJsonConverter
import app.metrics.maps.JobResultJsonConverter
import app.metrics.maps.LocationJsonConverter
import app.metrics.maps.TwoWayMapper
import app.model.ConfigResult
import app.metrics.maps.UploadJobDataMapper
import app.netstats.ConfigUrlBuilder
import app.netstats.HmacSigner
import app.netstats.ResultListeners
import app.netstats.ThreadStatsTagger
import app.permission.PermissionChecker
import app.receivers.ReceiverRegistry
import app.state.maps.ReceiverFactory
import app.storage.file.FileKeyValueRepository
import app.task.store.DeviceBootTimeTracker
import app.task.store.JobResultRepository
import app.task.store.ReceiverTypeRepository
import app.task.store.SettingsHolder
import app.task.store.TaskRepository
import app.trigger.TriggerChecker
import app.trigger.TriggerRegistry
import app.trigger.TriggerSlot
import c.e.b.d.database.DatabaseHelper
import c.e.b.d.database.SqliteDataSource
import c.e.b.e.schedule.ScheduleTypes
import com.google.android.gms.location.LocationServices
import location.validation.LocationValidator
import network.upload.HttpUrlUploader
import network.upload.HttpsUrlDownloader
import sdk.core.ConfigUpdater
import sdk.core.SecretsDecryptor
import sdk.core.crypto.Cryptor
import sdk.core.crypto.SecretsCryptor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Builds the SDK's object graph once per Application and hands out its parts under the names their
 * callers use. Blocks given to runWhenReady before initialise run once the graph is built.
 */
abstract class BootstrapBase {

    /** Collection limits of this build: collection is capped per hour, so commands go through TaskSdkService. */
    class Config(val hourlyMaxCollectionPeriodMilliseconds: Long)

    /**
     * TimeUnit converts one hour to 3,600,000 ms, the period of the collection cap.
     */
    val config = Config(TimeUnit.HOURS.toMillis(1))

    /**
     * Assigned the Application itself in initialise, so it is never an activity context.
     */
    lateinit var context: Context
    /**
     * The last Application given to initialise, compared by identity. runWhenReady reads it to
     * choose between queueing a block and running it.
     */
    private var application: Application? = null
    /**
     * Blocks waiting for the first build. They are guarded by their own monitor, not by the
     * instance lock that build holds.
     */
    private val pending = mutableListOf<() -> Unit>()

    /**
     * Each build creates one thread, shared by the key-value store, the config repository, the
     * location repository and the front-config fetch. Work submitted to it runs one item at a
     * time, in submission order.
     */
    private lateinit var executor: ExecutorService
    private lateinit var components: AppComponents
    private lateinit var settingsHolder: SettingsHolder
    private lateinit var installationInfoRepository: InstallationInfoRepository
    private lateinit var deviceSdk: DeviceSdk
    private lateinit var keyValueRepository: FileKeyValueRepository
    private lateinit var dataSource: DataSource
    /**
     * These two are JobTable instances over different table names, so they share one row mapping.
     */
    private lateinit var currentlyRunningTasksTable: JobTable
    private lateinit var scheduledTasksTable: JobTable
    private lateinit var jobResultsTable: JobResultTable
    private lateinit var statsTagger: ThreadStatsTagger
    private lateinit var configUrlBuilder: ConfigUrlBuilder
    private lateinit var receiverRegistry: ReceiverRegistry
    private lateinit var backConfigInitialiser: BackConfigInitialiser

    /**
     * Public lateinit fields: reading one before initialise has built the graph throws
     * UninitializedPropertyAccessException.
     */
    lateinit var consentStorage: ConsentStorage
    lateinit var secretsCryptor: SecretsCryptor
    lateinit var secretsDecryptor: SecretsDecryptor
    lateinit var locationRepository: LocationRepository
    lateinit var jobResultRepository: JobResultRepository
    lateinit var taskRepository: TaskRepository
    lateinit var taskFactory: TaskFactory
    lateinit var taskScheduler: TaskScheduler
    /**
     * Created with the object rather than in build, so they exist before initialise and stay the
     * same instances across rebuilds.
     */
    val binderRegistry = BinderRegistry()
    val jobParametersRepository = JobParametersRegistry()

    /**
     * The alias getters resolve on every read, so after a rebuild for a new Application they
     * return the new parts.
     */
    val consentStore get() = consentStorage
    /**
     * The cast holds because build stores an SdkConfigRepository in AppComponents.
     * sdkConfigRepository and sdkConfig return this same object.
     */
    val configRepository get() = components.configRepository as SdkConfigRepository
    val sdkConfigRepository get() = configRepository
    val sdkConfig get() = configRepository
    val deviceIdRepository get() = installationInfoRepository
    val deviceIdStore get() = deviceIdRepository
    val crashCatcher get() = crashReporter()

    /**
     * build calls this at each place that needs a listener. The graph shares one listener only if
     * every call returns the same instance.
     */
    abstract fun crashReporter(): SdkListener

    abstract fun getFrontConfigUpdater(): ConfigUpdater

    fun initialise(application: Application) {
        // The instance lock keeps concurrent initialise calls from building two graphs at once.
        synchronized(this) {
            // The same Application again returns at once: nothing is rebuilt, and this call does
            // not drain the queue.
            if (this.application === application) return
            this.application = application
            context = application
            // Runs before build, while the fields still hold the earlier graph's parts.
            reset()
            build(application)
        }
        // The queue is copied and cleared under its lock and run after the lock is released. No
        // block is taken twice, none runs while the lock is held, and all run on the thread that
        // called initialise.
        val ready = synchronized(pending) { pending.toList().also { pending.clear() } }
        ready.forEach { it() }
    }

    /**
     * Before the first initialise the block is queued; after it, the block runs at once on the
     * caller's thread.
     */
    fun runWhenReady(block: () -> Unit) {
        synchronized(pending) {
            if (application == null) {
                pending.add(block)
                return
            }
        }
        block()
    }

    fun addListener(listener: () -> Unit) = runWhenReady(listener)

    /** Drops what a subclass keeps of an earlier graph. */
    protected open fun reset() {}

    fun consentRepository() = consentStorage
    fun configRepository() = configRepository
    fun deviceIdRepository() = deviceIdRepository
    fun installationInfoRepository() = installationInfoRepository
    fun secretsDecryptor() = secretsDecryptor
    fun settingsHolder() = settingsHolder
    fun parentApplication() = components.parentApplication
    fun deviceBootTimeTracker() = components.dateTimeRepository
    fun deviceSdk() = deviceSdk
    fun dataSource() = dataSource
    /**
     * Exposed as the DatabaseTable base type, so callers get only the generic row mapping.
     */
    fun currentlyRunningTasksTable(): DatabaseTable<JobEntity> = currentlyRunningTasksTable
    fun scheduledTasksTable(): DatabaseTable<JobEntity> = scheduledTasksTable
    fun jobResultsTable(): DatabaseTable<JobResultEntity> = jobResultsTable
    /**
     * Each call builds a new downloader around the one shared stats tagger. build calls this
     * twice, so JobFactory and ConfigUpdater hold separate downloaders.
     */
    fun resultListeners(): ResultListeners = HttpsUrlDownloader(statsTagger)
    fun configMapper(): TwoWayMapper<String, ConfigResult> = ConfigJsonConverter()
    fun configUrlBuilder() = configUrlBuilder
    fun receiverRegistry() = receiverRegistry

    /** Registers the SDK's receivers, loads or restores its tasks and fetches the front config. */
    fun startupTask() = Runnable {
        // Receivers are registered, and tasks synced, on whichever thread runs this Runnable.
        receiverRegistry.registerAll()
        backConfigInitialiser.syncTasks()
        // Only the front-config fetch goes to the single-thread executor, so it waits behind any
        // store and repository work already queued there.
        executor.execute { getFrontConfigUpdater().run { updateConfig(endpoints.buildConfigUrl("front")) } }
    }

    /**
     * Each part is created after the parts it takes, e.g. keyValueRepository before
     * settingsHolder, the five tables before dataSource, and jobFactory before taskRepository.
     */
    private fun build(context: Context) {
        executor = Executors.newSingleThreadExecutor()
        deviceSdk = DeviceSdk()
        // Key-value data goes to sdk_key_value_store.json in the app's private files directory;
        // the store is given an empty HashMap and the shared executor.
        keyValueRepository = FileKeyValueRepository(context.filesDir, "sdk_key_value_store.json", HashMap(), executor)
        settingsHolder = SettingsHolder(keyValueRepository)
        // This DeviceBootTimeTracker instance is passed on to most later parts, so they all share
        // it.
        val dateTimeRepository = DeviceBootTimeTracker(keyValueRepository)
        installationInfoRepository = InstallationInfoRepository(keyValueRepository, dateTimeRepository)
        val configRepository = SdkConfigRepository(keyValueRepository, ConfigJsonConverter(), executor)
        // If getSystemService returns null for TELEPHONY_SERVICE, the non-null cast throws and
        // build stops here.
        components = AppComponents(
            DeviceHardware(deviceSdk, PermissionChecker(context)),
            Telephony(deviceSdk, context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager, PermissionChecker(context)),
            ParentApplication(context, crashReporter()),
            dateTimeRepository, installationInfoRepository, configRepository, settingsHolder
        )
        keyValueRepository.setListener(crashReporter())
        consentStorage = ConsentStorage(PreferenceManager.getDefaultSharedPreferences(context))
        secretsCryptor = SecretsCryptor(keyValueRepository)
        secretsDecryptor = SecretsDecryptor(Cryptor(), secretsCryptor, settingsHolder)

        currentlyRunningTasksTable = JobTable("currently_running_tasks")
        scheduledTasksTable = JobTable("scheduled_tasks")
        jobResultsTable = JobResultTable()
        val triggerTable = TriggerTable()
        val receiverTable = BroadcastReceiverTable()
        // The helper gets the same five table instances that the repositories below receive, so
        // both sides use identical names and mappings.
        dataSource = SqliteDataSource(DatabaseHelper(context, 1,
            listOf(currentlyRunningTasksTable, scheduledTasksTable, jobResultsTable, triggerTable, receiverTable)))

        val permissionChecker = PermissionChecker(context)
        // A location-only SettingsHolder, distinct from the task-store one, shared by the fused
        // source and LocationRepository.
        val locationSettings = app.location.data.SettingsHolder()
        // One validator instance is shared by LocationRepository, LocationHasImprovedDataSource
        // and JobFactory.
        val locationValidator = LocationValidator(dateTimeRepository, configRepository)
        locationRepository = LocationRepository(
            executor,
            FusedLocationDataSource(
                LocationServices.getFusedLocationProviderClient(context), LocationServices.getSettingsClient(context),
                permissionChecker, configRepository, locationSettings, AndroidLocationMapper(deviceSdk, dateTimeRepository)
            ),
            locationSettings, permissionChecker, keyValueRepository, LocationJsonConverter(), locationValidator
        )

        // One network state repository feeds both the Wi-Fi and the connection data sources.
        val networkStateRepository = DeviceNetworkStateRepository(
            deviceSdk,
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager,
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        )
        val screenState = ScreenStateDataSource(
            deviceSdk,
            context.getSystemService(Context.POWER_SERVICE) as PowerManager,
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        )
        val chargingState = ChargingStateDataSource(context)
        val wifiState = WifiStateDataSource(networkStateRepository)
        val networkConnection = NetworkConnectionDataSource(networkStateRepository)
        val callState = CallStateInfo()
        val deviceEvents = ContextInfo(context)
        // TriggerFactory and ReceiverFactory get the same six state sources, so triggers and
        // receivers read shared instances. The three extra sources, two of them over
        // locationRepository, go to triggers only.
        val triggerFactory = TriggerFactory(
            screenState, chargingState, wifiState, networkConnection, callState, deviceEvents,
            LocationExpiredDataSource(locationRepository), LocationHasImprovedDataSource(locationRepository, locationValidator),
            SdkDataSource()
        )
        // Receiver types are kept through the data source and the same receiver table that
        // DatabaseHelper received.
        receiverRegistry = ReceiverRegistry(
            context,
            ReceiverFactory(screenState, chargingState, wifiState, networkConnection, callState, deviceEvents),
            ReceiverTypeRepository(dataSource, BroadcastReceiverMapper(), receiverTable),
            app.location.data.BroadcastReceiverRegistry(),
            ReceiverTypeMapper()
        )

        // One tagger is shared by every downloader from resultListeners and by the uploader in
        // JobFactory.
        statsTagger = ThreadStatsTagger(deviceSdk)
        configUrlBuilder = ConfigUrlBuilder(
            consentStorage, settingsHolder, configRepository, deviceSdk, components.deviceHardware,
            installationInfoRepository, components.parentApplication, components.telephony, locationRepository,
            SDK_VERSION_CODE
        )
        jobResultRepository = JobResultRepository(
            dataSource, JobResultMapper(dateTimeRepository, JobResultJsonConverter()), jobResultsTable
        )
        // configUpdater is left unset here because of a construction cycle. ConfigUpdater needs
        // backConfigInitialiser, which needs taskScheduler and the mapper, and both of those need
        // jobFactory. The field is therefore filled at the end of build.
        val jobFactory = JobFactory(
            resultListeners(), HttpUrlUploader(statsTagger), dateTimeRepository, jobResultRepository, settingsHolder,
            locationRepository, locationValidator, components.parentApplication, configUrlBuilder, deviceSdk,
            HmacSigner(crashReporter()), crashReporter(), UploadJobDataMapper(), JobResultJsonConverter()
        )
        taskRepository = TaskRepository(
            dataSource, JobMapper(triggerFactory, jobFactory, jobResultRepository), currentlyRunningTasksTable, scheduledTasksTable
        )
        // One ConfigTaskMapper is shared by TaskFactory and BackConfigInitialiser, so ids from
        // both come from one falling counter.
        val configTaskMapper = ConfigTaskMapper(triggerFactory, jobFactory, jobResultRepository, dateTimeRepository)
        taskFactory = TaskFactory(triggerFactory, jobFactory, jobResultRepository, dateTimeRepository, configRepository, configTaskMapper)
        val triggerMonitor = TriggerSlot()
        val triggerRegistry = TriggerRegistry(
            TriggerList(dataSource, TriggerMapper(triggerFactory), triggerTable), triggerMonitor, emptyList(),
            receiverRegistry, taskRepository
        )
        val triggerChecker = TriggerChecker()
        val executionChecker = ExecutionChecker(
            triggerChecker, taskRepository, dateTimeRepository,
            TaskExecuteExponentialBackoff(dateTimeRepository, networkConnection, chargingState),
            jobResultRepository, consentStorage
        )
        // Two execution paths: a cached pool that makes threads on demand and reuses idle ones,
        // and the platform JobScheduler.
        val taskExecutor = TaskExecutor(
            ExecServiceExecutionPipeline(Executors.newCachedThreadPool()),
            JobSchedulerExecutionPipeline(
                context, context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler,
                PersistableJobScheduleConverter()
            ),
            executionChecker, taskRepository
        )
        // binderRegistry reaches the scheduler through JobResultProcessor, so task events go to
        // whatever result binder is registered when they happen.
        taskScheduler = TaskScheduler(
            taskExecutor, taskRepository, executionChecker, triggerChecker, triggerRegistry, triggerMonitor,
            ScheduleTypes(), JobResultProcessor(binderRegistry), taskFactory, dateTimeRepository, consentStorage
        )
        backConfigInitialiser = BackConfigInitialiser(
            context, ConfigJsonConverter(), configTaskMapper, configRepository, taskScheduler, taskRepository,
            triggerRegistry, dateTimeRepository
        )
        // Closes the cycle noted at jobFactory; before this line the field is unset.
        jobFactory.configUpdater = ConfigUpdater(
            resultListeners(), configRepository, settingsHolder, backConfigInitialiser, configUrlBuilder, crashReporter()
        )
    }

    private companion object {
        const val SDK_VERSION_CODE = "73.0.1"
    }
}

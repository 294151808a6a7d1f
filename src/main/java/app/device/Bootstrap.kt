/*
 * Lazily builds and caches the task binding and front config objects, from helpers it calls such
 * as dataSource(), the table accessors and settingsHolder(). Each accessor creates its object on
 * first use and returns the same instance afterwards. getFrontConfigUpdater goes through
 * crashReporter(), so the updater and other callers share one reporter. reset() clears the caches,
 * so the next calls build fresh instances.
 */
package app.device

import app.binder.TaskBinderFactory
import c.e.b.d.crash.CrashReporter
import c.e.b.d.database.RecordConverter
import c.e.b.d.database.ResultConverter
import app.job.execution.ConfigInitialiser
import app.job.execution.FrontConfigInitialiser
import app.location.data.TaskRepository
import app.logging.listener.SdkListener
import app.database.entity.JobEntity
import app.database.entity.JobResultEntity
import app.metrics.maps.Mapper
import app.sdk.core.domain.model.Measurement
import app.task.store.Retryable
import sdk.core.ConfigUpdater

/** Manages bootstrapping of the dependency graph. */
object Bootstrap : BootstrapBase() {

    /**
     * Each cache field stays null until its accessor first runs.
     */
    private var binderFactory: TaskBinderFactory? = null
    private var crashReporter: SdkListener? = null
    private var taskInfoMapper: Mapper<JobEntity, Measurement>? = null
    private var jobResultTaskInfoMapper: Mapper<JobResultEntity, Measurement>? = null
    private var activeTasksRepository: Retryable? = null

    private var frontConfigUpdater: ConfigUpdater? = null
    private var frontConfigInitialiser: ConfigInitialiser? = null

    fun getBinderFactory(): TaskBinderFactory {
        if (binderFactory == null) {
            // The repository must exist before the factory, because the factory wraps it.
            if (activeTasksRepository == null) {
                val dataSource = dataSource()
                // Each mapper is created once and stored. reset() does not clear the mappers, so a
                // rebuilt repository reuses the same converters.
                val taskInfoToMeasurementMapper = taskInfoMapper
                    ?: RecordConverter().apply {
                        taskInfoMapper = this
                    }
                val jobResultToMeasurementMapper = jobResultTaskInfoMapper
                    ?: ResultConverter().apply {
                        jobResultTaskInfoMapper = this
                    }
                activeTasksRepository =
                    TaskRepository(
                        dataSource,
                        taskInfoToMeasurementMapper,
                        jobResultToMeasurementMapper,
                        currentlyRunningTasksTable(),
                        scheduledTasksTable(),
                        jobResultsTable()
                    )
            }
            binderFactory =
                TaskBinderFactory(
                    activeTasksRepository!!
                )
        }
        return binderFactory!!
    }



    /**
     * Created once, from the application context, settings and installation info, then shared by
     * every caller.
     */
    override fun crashReporter(): SdkListener {
        if (crashReporter == null) {
            crashReporter =
                CrashReporter(
                    context,
                    settingsHolder(),
                    installationInfoRepository()
                )
        }
        return crashReporter!!
    }

    override fun getFrontConfigUpdater(): ConfigUpdater {
        if (frontConfigUpdater == null) {
            // Calling crashReporter() here creates the reporter if it is still missing, so the
            // updater holds the same instance that later crashReporter() callers get, until reset.
            frontConfigUpdater =
                ConfigUpdater(
                    resultListeners(),
                    configRepository(),
                    settingsHolder(),
                    frontConfigInitialiser ?: FrontConfigInitialiser(
                        configMapper(),
                        configRepository(),
                        deviceBootTimeTracker()
                    ).also { frontConfigInitialiser = it },
                    configUrlBuilder(),
                    crashReporter()
                )
        }
        return frontConfigUpdater!!
    }

    /**
     * Clears every cached object except the two mappers, so the next accessor call rebuilds
     * against whatever state the helpers then return.
     */
    override fun reset() {
        binderFactory = null
        crashReporter = null
        activeTasksRepository = null
        frontConfigUpdater = null
        frontConfigInitialiser = null
    }
}

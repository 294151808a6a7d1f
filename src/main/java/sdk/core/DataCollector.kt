/*
 * Starts and stops the SDK's data collection and manages consent for it across the app's
 * processes. start decides by process name. In a process whose name contains
 * "background_collection_sdk", it initialises the SDK once, unless another process with that
 * suffix is already running. In any other process it only records the device id. Consent changes
 * update the consent repository and task execution, then either start collection when the config
 * is enabled or stop it with a reset command. The shared initialised flag makes sure initialise is
 * scheduled only once.
 */
package sdk.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.os.StrictMode
import com.opensignal.sdk.data.task.TaskSdkService
import java.util.concurrent.atomic.AtomicBoolean
import app.config.BuildConfig
import sdk.core.crash.CrashHandler
import app.execution.pipeline.TaskSchedulerHelper
import app.command.ResetCommand
import app.command.SaveDeviceIdTimeCommand
import app.device.Bootstrap
import app.device.SdkLog

object DataCollector {
    private const val TAG = "CollectionSdk"

    /** Set to true when SDK is initialised */
    @JvmField
    val initialised: AtomicBoolean = AtomicBoolean(false)

    /** This object, for Java callers */
    @JvmField
    val instance: DataCollector = this

    /** Whether data collection consent has been given */
    @JvmStatic
    val isConsentGiven
        get() = Bootstrap.consentRepository().hasUserConsented()


    @JvmStatic
    fun start(context: Context, apiConfigSecret: String) {
        val isSdkRunning = isSdkProcessRunning(context)
        val isBackgroundProcess = isBackgroundProcess(context)

        val application = context.applicationContext as Application

        Bootstrap.initialise(application)

        // In the host app's own process only the device id is saved, and only when no SDK process
        // is running; initialise is reached only from the background process.
        if (!isBackgroundProcess) {
            SdkLog.debug(TAG, "Not SDK background process.")

            if (!isSdkRunning) {
                //save device id
                val deviceId = Bootstrap.deviceIdRepository().getOrCreateDeviceId()
                context.startService(
                    TaskSdkService.createIntent(context, SaveDeviceIdTimeCommand(deviceId))
                )
            }

            return
        }

        // Another process than this one runs under the SDK's process name.
        if (isSdkRunning) {
            SdkLog.warn(TAG, "SDK is already running. Do not run")
            return
        }

        // The check and the set happen under the same lock, so among concurrent calls only the
        // first schedules initialise. The flag is set before initialise runs, so calls made while
        // it is still pending also return.
        synchronized(initialised) {
            if (initialised.get()) {
                SdkLog.debug(TAG, "SDK is already initialised. Returning.")
                return
            } else {
                initialised.set(true)
                Bootstrap.runWhenReady {
                    initialise(context, apiConfigSecret)
                }
            }
        }
    }

    /** The names the SDK's commands use */
    @JvmStatic
    fun hasConsent() = isConsentGiven

    @JvmStatic
    fun start(context: Context) = startCollection(context)

    @JvmStatic
    fun stop(context: Context) = stopCollection(context)

    @JvmStatic
    fun giveConsent(context: Context) {
        SdkLog.debug(TAG, "Give data collection consent")
        SdkLog.debug(TAG, "isSdkEnabled: ${Bootstrap.configRepository().isEnabled}")
        Bootstrap.consentRepository().setUserConsent(true)
        // Task execution is started with true before collection begins; withdrawConsent makes the
        // same call with false.
        TaskSchedulerHelper.startTaskExecution(context, true)

        if (Bootstrap.configRepository().isEnabled) {
            startCollection(context)
        }
    }

    @JvmStatic
    fun isBackgroundProcess(context: Context): Boolean {
        val curProcessName = getCurrentProcessName(context)
        // Matches the name anywhere, while isSdkProcessRunning requires the
        // ":background_collection_sdk" suffix; a null process name counts as not background.
        return curProcessName != null && curProcessName.indexOf("background_collection_sdk") >= 0
    }

    @JvmStatic
    fun startCollection(context: Context) {
        SdkLog.debug(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
        if (Bootstrap.configRepository().isEnabled) {
            SdkLog.debug(TAG, "Start SDK data collection")
            SdkLog.debug(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
            TaskSchedulerHelper.rescheduleTaskExecution(context)
        } else {
            SdkLog.debug(TAG, "Start SDK data collection, but SDK is not enabled. Do nothing.")
            SdkLog.debug(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
        }
    }

    /**
     * Public method to stop collection
     */
    @JvmStatic
    fun stopCollection(context: Context) {
        SdkLog.debug(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
        SdkLog.debug(TAG, "Stop SDK data collection")
        SdkLog.debug(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@")
        // Stopping is handed to TaskSdkService as a ResetCommand intent, so it runs asynchronously
        // in the service and does not check whether the SDK is enabled.
        context.startService(
            TaskSdkService.createIntent(context, ResetCommand())
        )
    }

    @JvmStatic
    fun withdrawConsent(context: Context) {
        SdkLog.debug(TAG, "Withdraw data collection consent")
        Bootstrap.consentRepository().setUserConsent(false)
        TaskSchedulerHelper.startTaskExecution(context, false)

        stopCollection(context)
    }

    fun initialise(context: Context, encodedApiEndpoints: String) {
        // The secrets are stored first, as the tasks that the startup task schedules and
        // startCollection runs need them.
        //initialise SDK with client secrets
        Bootstrap.secretsDecryptor().decryptAndStoreSecrets(encodedApiEndpoints)

        Bootstrap.startupTask().run()

        // Outside debug builds, uncaught exceptions on every thread go to CrashHandler, which
        // replaces any default handler set earlier.
        if (!BuildConfig.DEBUG) {
            Thread.setDefaultUncaughtExceptionHandler(
                CrashHandler(Bootstrap.crashCatcher)
            )
        }

        // Consent is only logged here; startCollection below runs whether or not consent has been
        // given.
        if (isConsentGiven) {
            SdkLog.debug(TAG, "Consent has been given.")
        } else {
            SdkLog.debug(TAG, "Consent has not been given.")
        }

        startCollection(context)

        // enable strict mode in debug builds
        if (BuildConfig.DEBUG) {
            // The thread policy applies only to the thread running initialise, while the VM policy
            // covers the whole process; violations are logged, not fatal.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build()
            )

            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build()
            )
        }
    }

    fun isSdkProcessRunning(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as
        ActivityManager
        val appProcesses = activityManager.runningAppProcesses

        // A null process list counts as not running; the own pid is excluded so that the calling
        // SDK process does not detect itself.
        return appProcesses != null &&
                appProcesses.any { it.processName.endsWith(":background_collection_sdk") && it.pid != Process.myPid() }
    }

    fun getCurrentProcessName(context: Context): String? {
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Returns null when the process list is null or has no entry for this pid.
        return manager.runningAppProcesses
            ?.firstOrNull { it.pid == pid }
            ?.processName
    }
}

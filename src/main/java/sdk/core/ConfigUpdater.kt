/*
 * Downloads the remote configuration and applies it to the SDK. updateConfig skips the download
 * when a config exists and was saved less than a day ago. Otherwise it registers this object as
 * the downloader's listener, sends the client id and secret as request headers, and clears the
 * listener once the synchronous download returns. onResult passes a successful body to
 * ConfigInitialiser and only logs the other outcomes, and it does nothing while the SDK is
 * disabled.
 */
package sdk.core

import java.util.concurrent.TimeUnit
import app.job.execution.ConfigInitialiser
import app.netstats.ConfigUrlBuilder
import app.netstats.RequestResult
import app.netstats.ResultListeners
import app.task.store.SettingsHolder
import app.task.store.Storable
import app.device.SdkLog
import app.location.data.SdkConfigRepository
import app.logging.listener.SdkListener

private const val TAG = "ConfigUpdater"

/**
 * Listener of {@link ResultListeners}, used to download the remote-configuration from
 * the server. After download, it updates the SDK configuration by using {@link ConfigInitialiser}.
 */
class ConfigUpdater(
    private val downloader: ResultListeners,
    private val configRepository: Storable,
    private val secureInfoRepository: SettingsHolder,
    private val configInitialiser: ConfigInitialiser,
    val endpoints: ConfigUrlBuilder,
    private val crashReporter: SdkListener
) : ResultListeners.ResultListener {

    override fun onStatsUpdate(sent: Int, total: Int) {
        SdkLog.debug(TAG, "onDownloadProgress: totalBytesDownloaded - $sent")
    }

    override fun onResult(result: RequestResult) {
        SdkLog.debug(TAG, "onDownloadResult - ${result.javaClass.simpleName}")
        SdkLog.warn(TAG, "isSdkEnabled: ${configRepository.isEnabled}")
        // A disabled SDK drops every result, including a successful one, so no config can be
        // applied while disabled.
        if (!configRepository.isEnabled) {
            SdkLog.warn(TAG, "SDK is disabled, ignore response. Do nothing")
            return
        }
        when {
            result is RequestResult.Success -> {
                configInitialiser.applyConfig(result.data.toString(Charsets.UTF_8), false)
            }

            // Neither NotModified nor NoConnection changes the stored config.
            result == RequestResult.NotModified -> {
                SdkLog.warn(TAG, "Not modified. Do nothing")
            }

            result == RequestResult.NoConnection -> {
                SdkLog.warn(TAG, "Connection error. Do nothing")
            }

            // Besides being logged, the failure goes to the crash reporter with the throwable's
            // text, and the stored config is kept.
            result is RequestResult.UnknownError -> {
                SdkLog.error(TAG, result.throwable, "Unknown error. Do nothing")
                crashReporter.report("Unknown error. Do nothing : ${result.throwable}")
            }
        }
    }

    fun updateConfig(apiEndpoint: String) {
        val now = configInitialiser.dateTimeRepository.currentTime()
        // The last config time is read under the key getType(), with -1 when absent; the cast
        // throws ClassCastException if the repository is of another type.
        val previousConfigDate =
            (configInitialiser.configRepository as SdkConfigRepository).keyValueRepository
                .getLong(configInitialiser.getType(), -1L)
        val timeSinceUpdate = now - previousConfigDate

        // Example: a config saved at 1,000 ms with now at 3,600,001 ms gives 3,600,000, which is
        // below the 86,400,000 ms of a day, so the download is skipped. Without a config the time
        // check does not apply.
        if (configInitialiser.hasConfig() && timeSinceUpdate < TimeUnit.DAYS.toMillis(1)) {
            SdkLog.debug(TAG, "Too soon to download config")
            return
        }

        val secret = secureInfoRepository.store
        if (secret != null) {
            downloader.listener = this
            SdkLog.debug(TAG, "Downloading $apiEndpoint")

            val requestProperties: MutableMap<String, String> = HashMap()
            requestProperties["X-CLIENT-ID"] = secret.clientId
            requestProperties["X-CLIENT-SECRET"] = secret.secret
            requestProperties["Accept"] = "application/json; version=1.0"

            // run execution in synchronous mode
            downloader.download(apiEndpoint, requestProperties)
            downloader.listener = null
        } else {
            // Without stored secrets there are no credentials for the headers, so no request is
            // made.
            SdkLog.error(TAG, "API secret is null when updating config")
        }
    }
}

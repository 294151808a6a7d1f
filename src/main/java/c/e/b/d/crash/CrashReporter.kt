package c.e.b.d.crash

import android.content.Context
import app.task.store.SettingsHolder
import app.device.SdkLog
import app.logging.listener.SdkListener
import app.location.data.InstallationInfoRepository
import io.sentry.DefaultSentryClientFactory
import io.sentry.Sentry
import io.sentry.dsn.InvalidDsnException

/**
 * Starts the crash reporting library when an API key is stored and forwards
 * logged messages and exceptions to it.
 */
class CrashReporter(
    context: Context,
    secureInfoRepository: SettingsHolder,
    installationInfoRepository: InstallationInfoRepository
) : SdkListener {

    private fun initCrashReporter(
        context: Context,
        secureInfoRepository: SettingsHolder,
        installationInfoRepository: InstallationInfoRepository,
    ) {
        val apiKey = secureInfoRepository.store
            ?.apiKey
        // A null or empty key skips starting the library, but the listener below is still
        // registered.
        if (apiKey?.isNotEmpty() == true) {
            // Only an invalid key is caught; any other exception thrown here leaves the constructor.
            try {
                Sentry.init(apiKey, DefaultSentryClientFactory())
                val customData = Sentry.getContext()
                customData.addTag("device_id_time", installationInfoRepository.getOrCreateDeviceId())
                customData.addTag("ndc_vrs", "73.0.1")
            } catch (e: InvalidDsnException) {
                SdkLog.error("CrashReporterImpl", e)
            }
        }
        // Runs even when start-up was skipped or failed, so logged messages and exceptions still
        // reach this listener.
        SdkLog.listener = this
    }

    override fun logException(throwable: Throwable) {
        Sentry.getStoredClient()
            .sendException(throwable)
    }

    override fun log(message: String) {
        Sentry.getStoredClient()
            .sendMessage(message)
    }

    init {
        initCrashReporter(context, secureInfoRepository, installationInfoRepository)
    }
}

package c.e.b.d.crash

import android.content.Context
import app.task.store.SettingsHolder
import app.device.SdkLog
import app.logging.listener.SdkListener
import app.location.data.InstallationInfoRepository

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
        val apiKey = secureInfoRepository.currentSettings
            ?.apiKey
        // A null or empty key skips starting the library, but the listener below is still
        // registered.
        if (apiKey?.isNotEmpty() == true) {
            // Only d.b.k.b_2 is caught; any other exception thrown here leaves the constructor.
            try {
                d.b.b_2.a(apiKey, d.b.f.b_2(context))
                val customData = d.b.b_2.a()
                customData.a("device_id_time", installationInfoRepository.getOrCreateDeviceId())
                customData.a("ndc_vrs", "73.0.1")
            } catch (e: d.b.k.b_2) {
                SdkLog.error("CrashReporterImpl", e)
            }
        }
        // Runs even when start-up was skipped or failed, so logged messages and exceptions still
        // reach this listener.
        SdkLog.listener = this
    }

    override fun logException(throwable: Throwable) {
        d.b.b_2.b()
            .a(throwable)
    }

    override fun log(message: String) {
        d.b.b_2.b()
            .a(message)
    }

    init {
        initCrashReporter(context, secureInfoRepository, installationInfoRepository)
    }
}

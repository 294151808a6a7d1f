/*
 * Builds the config request URL from a stored API entry's base URL, a path segment and a query of
 * device, app, network and SDK-version values. The query map keeps insertion order, so parameters
 * appear in the order they are added. The config hash is added only when the cached config holds
 * one, and the device id and truncated coordinates only after user consent. Null values are
 * dropped before the pairs are joined.
 */
package app.netstats

import app.device.DeviceHardware
import app.device.DeviceSdk
import app.device.ParentApplication
import app.device.Telephony
import app.location.data.InstallationInfoRepository
import app.location.data.SdkConfigRepository
import app.task.store.Cancelable
import app.task.store.Listeners
import app.task.store.SettingsHolder
import app.task.store.Storable
import java.math.RoundingMode
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class ConfigUrlBuilder(
	private val privacyRepository: Cancelable,
	val secureInfoRepository: SettingsHolder,
	private val configRepository: Storable,
	private val deviceSdk: DeviceSdk,
	private val deviceHardware: DeviceHardware,
	private val installationInfoRepository: InstallationInfoRepository,
	private val parentApplication: ParentApplication,
	private val telephony: Telephony,
	private val locationRepository: Listeners,
	private val sdkVersionCode: String
) {
	/**
	 * Returns an empty string when no secret is stored; otherwise {baseUrl}/config/{pathSegment}
	 * followed by the non-null query pairs.
	 */
	fun buildConfigUrl(pathSegment: String): String {
		// A null store ends the chain in orEmpty, giving an empty string; otherwise the inner
		// return leaves the function with the built URL.
		return secureInfoRepository.store
			?.let { apiInfo ->
				val baseUrl: String = apiInfo.configUrl
				// Only the model is URL-encoded here; every other value is appended as read.
				val deviceModel =
					URLEncoder.encode(deviceHardware.model, "UTF-8")
				val query = mutableMapOf<String, String?>(
					"dc_vrs_code" to sdkVersionCode,
					"android_sdk" to deviceSdk.sdkInt.toString(),
					"model" to deviceModel,
					"package_name" to parentApplication.context.packageName,
					"android_target_sdk" to parentApplication.targetSdkVersion
						.toString(),
					"client_vrs_code" to parentApplication.versionCode.toString(),
					"network_id_sim" to telephony.telephonyManager.simOperator,
					"network_id" to telephony.telephonyManager.networkOperator
				)
				// Requires configRepository to be an SdkConfigRepository, otherwise the cast
				// throws; with no stored back config or hash, config_hash is left out.
				val configHash = (configRepository as SdkConfigRepository).backConfig
					?.hash
				if (configHash != null) {
					query["config_hash"] = configHash
				}

				//Optional lat & lng
				if (privacyRepository.hasUserConsented()) {
					val userLocation =
						locationRepository.lastLocation
					// Added whenever consent is given, even when no last location is known.
					query["device_id_time"] = installationInfoRepository.getOrCreateDeviceId()
					if (userLocation != null) {
						// Truncates toward zero to four decimals: 52.123456 gives 52.1234,
						// -13.98765 gives -13.9876, with a point in every locale.
						val df = DecimalFormat("#.####", DecimalFormatSymbols(Locale.US)).apply {
							roundingMode = RoundingMode.DOWN
						}
						val latitude = df.format(userLocation.latitude)
						val longitude = df.format(userLocation.longitude)
						query["lat"] = latitude
						query["lng"] = longitude
					}
				}
				// Removes pairs whose value is null, so none is written as key=null.
				val notNullQuery = query.filter { it.value != null }
				return buildString {
					append(baseUrl)
					append("/config/")
					append(pathSegment)
					var hasQuery = false
					notNullQuery.forEach { (key, value) ->
						//Add "?" if no other query elements have been appended and "&" if it's not the first element in the query
						append(if (hasQuery) "&" else "?")
						hasQuery = true
						// Example: pathSegment "p" with pairs a=1 and b=2 gives
						// {baseUrl}/config/p?a=1&b=2; with no pairs nothing follows p.
						append("$key=$value")
					}
				}
			}
			.orEmpty()
	}
}

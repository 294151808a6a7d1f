/*
 * Declares a gzipped-payload upload with headers, reporting outcome and byte counts to one
 * listener.
 */
package app.netstats

interface StatsCallbacks {
	var listener: StatsCallback?

	fun upload(url: String, payloadGzip: ByteArray, headers: Map<String, String>)

	interface StatsCallback {
		fun onResult(result: RequestResult)
		fun onStatsUpdate(txBytes: Int, rxBytes: Int)
	}
}

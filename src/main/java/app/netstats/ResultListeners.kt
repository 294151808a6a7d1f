/*
 * Declares a download by URL and headers whose outcome and byte counts go to one listener.
 */
package app.netstats

interface ResultListeners {
	var listener: ResultListener?

	fun download(url: String, headers: Map<String, String>)

	interface ResultListener {
		fun onResult(result: RequestResult)
		fun onStatsUpdate(txBytes: Int, rxBytes: Int)
	}
}

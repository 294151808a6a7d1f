package app.netstats

interface ResultListeners {
	/**
	 * Callback for a request's result and its tx and rx byte counts.
	 */
	interface ResultListener {
		fun onResult(result: RequestResult)
		fun onStatsUpdate(txBytes: Int, rxBytes: Int)
	}
}

/*
 * Runs speed-test statistics queries off the main thread and hands each result to a
 * caller-supplied callback. Each nested AsyncTask holds its DAO and callback only through weak
 * references, runs a query in doInBackground and passes the result to the matching callback
 * interface in onPostExecute, which AsyncTask runs on the main thread. Some tasks call
 * SpeedTestDao methods, while others cast the DAO to the Room-generated implementation and run raw
 * SQL on its database. The load methods start tasks on the shared thread pool, and
 * findLastSpeedTest is a plain synchronous helper over an already loaded list.
 */
package app.speedtest.stats

import android.os.AsyncTask
import androidx.room.RoomSQLiteQuery
import app.speedtest.db.SpeedTestDao
import app.speedtest.db.SpeedTestDao_Impl
import app.speedtest.model.SpeedTest
import java.lang.ref.WeakReference

/**
 * SpeedTestStats loads statistics about the measured speed tests.
 *
 */
class SpeedTestStats(val speedTestDao: SpeedTestDao) {

    /**
     * Receives the float ratio from RatioTask. Its value is never null there, since that task
     * falls back to 0.
     */
    interface FloatCallback {
        fun onFloatLoaded(value: Float?)
    }

    /**
     * SpeedTestCountTask delivers through this interface, and GridCountTask delivers through
     * CountCallback, even though both carry a nullable Long.
     */
    interface LongCallback {
        fun onLongLoaded(value: Long?)
    }

    interface SpeedTestListCallback {
        fun onListLoaded(list: List<SpeedTest>?)
    }

    interface SpeedTestCallback {
        fun onSpeedTestLoaded(speedTest: SpeedTest?)
    }

    interface CountCallback {
        fun onCountLoaded(count: Long?)
    }

    /**
     * This AsyncTask can be used to calculate the share of speed tests with connection type 0
     * among all speed tests.
     */
    class RatioTask(speedTestDao: SpeedTestDao,
                    callback: FloatCallback?) : AsyncTask<Void, Void, Float>() {
        /**
         * A weak reference lets the DAO be collected while the task waits or runs. Every later
         * lookup through get() must therefore handle null.
         */
        private val daoRef = WeakReference<SpeedTestDao?>(speedTestDao)
        /**
         * If the caller's callback has been collected by the time the task finishes, the result is
         * dropped without notice.
         */
        private val callbackRef = WeakReference(callback)

        override fun doInBackground(vararg params: Void?): Float {
            // This is null when the DAO is already gone, which leads to the 0f result below.
            val total = daoRef.get()?.countSpeedTests()
            var cell: Long? = null
            // The DAO is fetched again here. If it was collected since the count, cell stays null
            // and the ratio falls back to 0.
            val dao = daoRef.get()
            if (dao != null) {
                // The query comes from Room's statement pool with no bind arguments. It must be
                // returned with release in the finally block.
                val query = RoomSQLiteQuery.acquire("SELECT count(*) FROM speed_test WHERE connection_type=0", 0)
                // The cast throws ClassCastException for any SpeedTestDao other than
                // SpeedTestDao_Impl, the DAO that Room generates.
                val cursor = (dao as SpeedTestDao_Impl).database.query(query)
                try {
                    // count(*) always yields exactly one row, so the 0L branch is only a fallback
                    // for an empty cursor.
                    cell = if (cursor.moveToFirst()) cursor.getLong(0) else 0L
                } finally {
                    cursor.close()
                    query.release()
                }
            }

            // Bailing out when total is 0 avoids 0f / 0, which would give NaN. Any missing count
            // also ends here with 0f.
            if (total == null || cell == null || total <= 0) return 0f

            // Multiplying by 1f first turns the division into float arithmetic. With cell 2 and
            // total 8 this gives 0.25, where Long division would give 0.
            return 1f * cell / total
        }

        override fun onPostExecute(result: Float) {
            callbackRef.get()?.onFloatLoaded(result)
        }
    }

    /**
     * This AsyncTask can be used to count the speed tests.
     */
    class SpeedTestCountTask(speedTestDao: SpeedTestDao,
                             callback: LongCallback?) : AsyncTask<Void, Void, Long?>() {
        private val daoRef = WeakReference(speedTestDao)
        private val callbackRef = WeakReference(callback)

        override fun doInBackground(vararg params: Void?): Long? {
            // The count comes straight from the DAO and is null only when the DAO reference has
            // been cleared.
            return daoRef.get()?.countSpeedTests()
        }

        override fun onPostExecute(result: Long?) {
            callbackRef.get()?.onLongLoaded(result)
        }
    }

    /**
     * This AsyncTask can be used to count the grid cells.
     */
    class GridCountTask(speedTestDao: SpeedTestDao,
                        callback: CountCallback?
    ) : AsyncTask<Void, Void, Long?>() {
        private val daoRef = WeakReference(speedTestDao)
        private val callbackRef = WeakReference(callback)

        /**
         * count stays null when the DAO has been collected, and the callback then receives null
         * rather than 0.
         */
        override fun doInBackground(vararg params: Void?): Long? {
            var count: Long? = null
            val dao = daoRef.get()
            if (dao != null) {
                // A grid cell spans 1/50 degree of latitude and longitude
                val query = RoomSQLiteQuery.acquire("SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)", 0)
                // This uses the same cast to the generated DAO as RatioTask and fails the same way
                // for any other SpeedTestDao.
                val cursor = (dao as SpeedTestDao_Impl).database.query(query)
                try {
                    // The inner query yields one row per distinct cell pair, and the outer
                    // count(*) counts those rows. For example, latitude 52.51 times 50 is 2625.5,
                    // and CAST truncates that to cell 2625.
                    count = if (cursor.moveToFirst()) cursor.getLong(0) else 0L
                } finally {
                    cursor.close()
                    query.release()
                }
            }
            // The result is null only if the DAO was gone, and 0 if the table is empty.
            return count
        }

        override fun onPostExecute(result: Long?) {
            callbackRef.get()?.onCountLoaded(result)
        }
    }

    /**
     * This AsyncTask can be used to notify the callback of the latest, best or worst speed test.
     */
    class ExtremeSpeedTestTask(speedTestDao: SpeedTestDao,
                               callback: SpeedTestCallback?,
                               private val mode: ResultMode
    ) : AsyncTask<Void, Void, SpeedTest?>() {
        private val daoRef = WeakReference(speedTestDao)
        private val callbackRef = WeakReference(callback)

        override fun doInBackground(vararg params: Void?): SpeedTest? {
            // The when covers every ResultMode, so it needs no else branch. Only LATEST goes
            // through a DAO method.
            return when (mode) {
                // The DAO decides which row counts as latest. A cleared reference yields null.
                ResultMode.LATEST -> daoRef.get()?.latestSpeedTest()
                ResultMode.BEST -> {
                    val dao = daoRef.get()
                    if (dao != null) {
                        // SQLite fills the other columns of an aggregate query from the row that
                        // holds the max, so this yields the row with the highest download plus
                        // upload sum. If several rows tie, any one of them may come back. An empty
                        // table still yields one row, with every column NULL, so moveToFirst
                        // succeeds and the NULL id tells that no speed test was found.
                        val query = RoomSQLiteQuery.acquire("SELECT *, max(download_speed + upload_speed) FROM speed_test", 0)
                        val cursor = (dao as SpeedTestDao_Impl).database.query(query)
                        try {
                            // Columns are looked up by name, so the extra max(...) column is
                            // ignored. getColumnIndexOrThrow throws IllegalArgumentException if
                            // the table lacks any of these names.
                            val idIndex = cursor.getColumnIndexOrThrow("id")
                            val nameIndex = cursor.getColumnIndexOrThrow("name")
                            val timeIndex = cursor.getColumnIndexOrThrow("time")
                            val latitudeIndex = cursor.getColumnIndexOrThrow("latitude")
                            val longitudeIndex = cursor.getColumnIndexOrThrow("longitude")
                            val connectionTypeIndex = cursor.getColumnIndexOrThrow("connection_type")
                            val networkNameSimIndex = cursor.getColumnIndexOrThrow("network_name_sim")
                            val networkNameIndex = cursor.getColumnIndexOrThrow("network_name")
                            val latencyIndex = cursor.getColumnIndexOrThrow("latency")
                            val downloadSpeedIndex = cursor.getColumnIndexOrThrow("download_speed")
                            val uploadSpeedIndex = cursor.getColumnIndexOrThrow("upload_speed")
                            val publicIpIndex = cursor.getColumnIndexOrThrow("public_ip")
                            val internalIpIndex = cursor.getColumnIndexOrThrow("internal_ip")
                            val ssidIndex = cursor.getColumnIndexOrThrow("ssid")
                            val appPerformanceIndex = cursor.getColumnIndexOrThrow("app_performance")
                            // Both conditions must hold: a row exists and its id is not NULL.
                            // Otherwise the all-NULL row from an empty table would become a
                            // SpeedTest.
                            if (cursor.moveToFirst() && !cursor.isNull(idIndex)) {
                                val speedTest = SpeedTest()
                                speedTest.id = cursor.getLong(idIndex)
                                // Text columns may come back as null here, and they are copied as
                                // they are.
                                speedTest.name = cursor.getString(nameIndex)
                                speedTest.time = cursor.getLong(timeIndex)
                                speedTest.latitude = cursor.getDouble(latitudeIndex)
                                speedTest.longitude = cursor.getDouble(longitudeIndex)
                                speedTest.connectionType = cursor.getInt(connectionTypeIndex)
                                speedTest.networkNameSim = cursor.getString(networkNameSimIndex)
                                speedTest.networkName = cursor.getString(networkNameIndex)
                                speedTest.latency = cursor.getLong(latencyIndex)
                                speedTest.downloadSpeed = cursor.getLong(downloadSpeedIndex)
                                speedTest.uploadSpeed = cursor.getLong(uploadSpeedIndex)
                                speedTest.publicIp = cursor.getString(publicIpIndex)
                                speedTest.internalIp = cursor.getString(internalIpIndex)
                                speedTest.ssid = cursor.getString(ssidIndex)
                                speedTest.appPerformance = cursor.getString(appPerformanceIndex)
                                speedTest
                            } else {
                                null
                            }
                        } finally {
                            cursor.close()
                            query.release()
                        }
                    } else {
                        null
                    }
                }
                ResultMode.WORST -> {
                    val dao = daoRef.get()
                    if (dao != null) {
                        // This mirrors the BEST branch, but min picks the row with the lowest
                        // download plus upload sum. Rows whose sum is NULL take no part in min. An
                        // empty table again gives a single all-NULL row, which the id check below
                        // rejects.
                        val query = RoomSQLiteQuery.acquire("SELECT *, min(download_speed + upload_speed) FROM speed_test", 0)
                        val cursor = (dao as SpeedTestDao_Impl).database.query(query)
                        try {
                            val idIndex = cursor.getColumnIndexOrThrow("id")
                            val nameIndex = cursor.getColumnIndexOrThrow("name")
                            val timeIndex = cursor.getColumnIndexOrThrow("time")
                            val latitudeIndex = cursor.getColumnIndexOrThrow("latitude")
                            val longitudeIndex = cursor.getColumnIndexOrThrow("longitude")
                            val connectionTypeIndex = cursor.getColumnIndexOrThrow("connection_type")
                            val networkNameSimIndex = cursor.getColumnIndexOrThrow("network_name_sim")
                            val networkNameIndex = cursor.getColumnIndexOrThrow("network_name")
                            val latencyIndex = cursor.getColumnIndexOrThrow("latency")
                            val downloadSpeedIndex = cursor.getColumnIndexOrThrow("download_speed")
                            val uploadSpeedIndex = cursor.getColumnIndexOrThrow("upload_speed")
                            val publicIpIndex = cursor.getColumnIndexOrThrow("public_ip")
                            val internalIpIndex = cursor.getColumnIndexOrThrow("internal_ip")
                            val ssidIndex = cursor.getColumnIndexOrThrow("ssid")
                            val appPerformanceIndex = cursor.getColumnIndexOrThrow("app_performance")
                            // Like BEST, this returns null when the table is empty or the chosen
                            // row has no id.
                            if (cursor.moveToFirst() && !cursor.isNull(idIndex)) {
                                val speedTest = SpeedTest()
                                speedTest.id = cursor.getLong(idIndex)
                                speedTest.name = cursor.getString(nameIndex)
                                speedTest.time = cursor.getLong(timeIndex)
                                speedTest.latitude = cursor.getDouble(latitudeIndex)
                                speedTest.longitude = cursor.getDouble(longitudeIndex)
                                speedTest.connectionType = cursor.getInt(connectionTypeIndex)
                                speedTest.networkNameSim = cursor.getString(networkNameSimIndex)
                                speedTest.networkName = cursor.getString(networkNameIndex)
                                speedTest.latency = cursor.getLong(latencyIndex)
                                speedTest.downloadSpeed = cursor.getLong(downloadSpeedIndex)
                                speedTest.uploadSpeed = cursor.getLong(uploadSpeedIndex)
                                speedTest.publicIp = cursor.getString(publicIpIndex)
                                speedTest.internalIp = cursor.getString(internalIpIndex)
                                speedTest.ssid = cursor.getString(ssidIndex)
                                speedTest.appPerformance = cursor.getString(appPerformanceIndex)
                                speedTest
                            } else {
                                null
                            }
                        } finally {
                            cursor.close()
                            query.release()
                        }
                    } else {
                        null
                    }
                }
            }
        }

        /**
         * On the main thread, this passes the row, or null when none was found or the DAO was
         * gone.
         */
        override fun onPostExecute(result: SpeedTest?) {
            callbackRef.get()?.onSpeedTestLoaded(result)
        }
    }

    /**
     * This AsyncTask can be used to notify the callback of a list of speed tests.
     */
    class SpeedTestListTask(speedTestDao: SpeedTestDao,
                            callback: SpeedTestListCallback?,
                            private val since: Long
    ) : AsyncTask<Void, Void, List<SpeedTest>?>() {
        private val daoRef = WeakReference(speedTestDao)
        private val callbackRef = WeakReference(callback)

        override fun doInBackground(vararg params: Void?): List<SpeedTest>? {
            // since is handed to the DAO unchanged, and the DAO query alone decides which rows
            // qualify.
            return daoRef.get()?.speedTestsSince(since)
        }

        override fun onPostExecute(result: List<SpeedTest>?) {
            callbackRef.get()?.onListLoaded(result)
        }
    }

    /**
     * Selects the query ExtremeSpeedTestTask runs: the DAO's latest row, or the row with the
     * highest or lowest download plus upload sum.
     */
    enum class ResultMode {
        LATEST,
        BEST,
        WORST
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead
     * of queuing behind them on AsyncTask's default serial executor.
     */
    fun loadSpeedTestsSince(
            callback: SpeedTestListCallback?, since: Long) {
        SpeedTestListTask(speedTestDao, callback, since)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    fun loadWorstSpeedTest(callback: SpeedTestCallback?) {
        ExtremeSpeedTestTask(speedTestDao, callback, ResultMode.WORST)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun loadBestSpeedTest(callback: SpeedTestCallback?) {
        ExtremeSpeedTestTask(speedTestDao, callback, ResultMode.BEST)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Returns the speed test with the highest id, or null if there is none.
     */
    fun findLastSpeedTest(list: List<SpeedTest>?): SpeedTest? {
        // A null list gives null, and so does an empty list, because the loop body never runs.
        if (list == null) return null

        // Starting at -1 means the first element is always taken, even when its id is 0.
        var lastId: Long = -1
        var lastSpeedTest: SpeedTest? = null
        for (st in list) {
            // The strict < keeps the earlier element when ids tie. For example, ids 3, 7, 5 end
            // with the element whose id is 7.
            if (lastSpeedTest == null || lastId < st.id) {
                lastId = st.id
                lastSpeedTest = st
            }
        }
        return lastSpeedTest
    }
}

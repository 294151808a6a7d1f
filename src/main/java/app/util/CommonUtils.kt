/*
 * Gathers small helpers used across the app: layout direction and padding, modular arithmetic,
 * bundle and JSON extensions, SDK start-up, relative time text, error logging, URL and HTTP status
 * handling, thread naming, resource closing and byte array search. Apart from positiveModDiff
 * building on positiveMod, the functions do not call one another. initialise is the only one that
 * reaches into Bootstrap.
 */
package app.util

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import app.AppState
import app.data.DataSource
import app.database.table.DatabaseTable
import app.device.Bootstrap
import app.support.ServiceRegistry
import java.io.Closeable
import java.net.URL
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import meteor.test.and.grade.internet.connection.speed.R
import sdk.core.DataCollector
import sdk.core.DeferredDeviceIdSetter
import org.json.JSONObject

object CommonUtils {
    fun isRtlLayout(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_rtl_layout)
    }

    fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

    fun <T> queryAll(dataSource: DataSource, databaseTable: DatabaseTable<T>): List<T> = dataSource.queryAll(databaseTable)

    fun setPaddingCompat(view: View, start: Int, top: Int, end: Int, bottom: Int) {
        // Relative padding needs API 17. Older releases fall back to absolute padding, which
        // treats start as left and end as right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(start, top, end, bottom)
        } else {
            view.setPadding(start, top, end, bottom)
        }
    }

    /**
     * Kotlin rem keeps the sign of the dividend, so a negative remainder is shifted up by mod; for
     * example, positiveMod(-7, 5) gives -2 and then 3.
     */
    fun positiveMod(value: Int, mod: Int) = value.rem(mod).let { if (it < 0) it + mod else it }

    // Non-negative difference of a and b modulo mod
    fun positiveModDiff(a: Int, b: Int, mod: Int) =
        positiveMod((positiveMod(a, mod) - positiveMod(b, mod)), mod)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun <T : Enum<T>> PersistableBundle.putEnumExtra(key: String, value: T?) {
        // A null enum is stored as -1, which no ordinal can equal, so a reader can tell an absent
        // value from the first constant.
        putInt(key, value?.ordinal ?: -1)
    }

    @JvmStatic
    fun DataCollector.initialise(
        context: Context,
        apiConfigSecret : String,
        initialisationComplete: () -> Unit
    ) {
        // Bootstrap gets the Application before the listener is added; the listener holds the
        // secret and the completion callback.
        Bootstrap.initialise(context.applicationContext as Application)
        Bootstrap.addListener(DeferredDeviceIdSetter(apiConfigSecret, initialisationComplete))
    }

    /**
     * The implementation is chosen once, when the holder is first loaded: API 24 and above get
     * ApiLevel24Service built from the registry and the current app state, while older releases
     * get DefaultService.
     */
    object ServiceHolder {
        @JvmField
        val instance: DefaultService = if (Build.VERSION.SDK_INT >= 24) ApiLevel24Service(
            ServiceRegistry.Holder.instance, AppState.current()
        ) else DefaultService()
    }

    object InstanceHolder {
        fun readState(context: Context): AppState = AppState(context)
    }

    /**
     * ts is in epoch milliseconds. The text uses minute resolution and abbreviated labels, and it
     * switches to an absolute date once ts is more than a week away.
     */
    fun formatRelativeTime(ts: Long): String {
        return DateUtils.getRelativeDateTimeString(
            meteor.test.and.grade.internet.connection.speed.Application.getAppContext(),
            ts,
            DateUtils.MINUTE_IN_MILLIS,
            DateUtils.WEEK_IN_MILLIS,
            DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString()
    }

    /**
     * The message sits between marker lines, but the stack trace goes through printStackTrace
     * rather than the tagged log. A null exception leaves only the two markers.
     */
    inline fun logException(ex: Exception?) {
        Log.e("Meteor", "=start=====================================================================")
        if (ex != null) {
            ex.message?.let { Log.e("Meteor", it) }
            ex.printStackTrace()
        }
        Log.e("Meteor", "=end=======================================================================\n")
    }

    @JvmStatic
    inline fun logExceptionWithTag(tag: String, ex: Exception?) {
        Log.e("Meteor", "=start=====================================================================")
        if (ex != null) {
            ex.message?.let { Log.e("Meteor.$tag", it) }
            ex.printStackTrace()
        }
        Log.e("Meteor", "=end=======================================================================\n")
    }

    inline fun logBlock(tag: String?, message: String?) {
        // Nothing is logged unless both tag and message are present.
        if (tag == null || message == null) {
            return
        }
        Log.e("Meteor.$tag", "=start=====================================================================")
        Log.e("Meteor.$tag", message)
        Log.e("Meteor.$tag", "=end=======================================================================\n")
    }

    @JvmStatic
    inline fun logDebug(tag: String?, message: String?) {
        if (message != null) {
            Log.d("Meteor.$tag", message)
        }
    }

    fun buildUrl(url: URL): String {
        val endpoint = "${url.protocol}://${url.authority}${url.path}"
        val params = url.query
        return if (params == null) endpoint else "$endpoint?$params"
    }

    /**
     * Only exact GET and HEAD count as bodiless; every other string, including lowercase get,
     * returns true.
     */
    inline fun isMethodWithBody(method: String) = !(method == "GET" || method == "HEAD")

    // 0 for 2xx and 4xx status codes, 1 for everything else
    inline fun classifyStatusCode(statusCode: Int): Int {
        // For example, 204 and 404 give 0, while 100, 302 and 500 give 1.
        return when (statusCode) {
            in 200..299 -> 0
            in 300..399 -> 1
            in 400..499 -> 0
            else -> 1
        }
    }

    inline fun stripDashes(key: String?): String? {
        if (key == null) return null
        // The double-dash check must come first; otherwise --name would lose only one dash and
        // stay -name.
        return if (key.startsWith("--")) {
            key.substring(2, key.length)
        } else if (key.startsWith("-")) {
            key.substring(1, key.length)
        } else {
            key
        }
    }

    inline fun JSONObject.putIfNotEmpty(key: String, value: Any?) {
        // Only a null value is skipped; empty strings and collections are still put.
        if (value != null) {
            put(key, value)
        }
    }

    fun newNamedThreadFactory(name: String): ThreadFactory {
        // The counter starts at 1 and is shared by every thread this factory makes, so the names
        // run name1, name2 and so on.
        val threadNum = AtomicLong(1)

        return ThreadFactory { runnable -> Thread(runnable, name + threadNum.getAndIncrement()) }
    }

    inline fun closeSuppressed(resource: Closeable?, tryBlockException: Throwable?) {
        if (resource == null) {
            return
        }

        // With no earlier exception, a close failure propagates. Otherwise it is attached as
        // suppressed, so it does not hide the original exception.
        if (tryBlockException == null) {
            resource.close()
        } else {
            try {
                resource.close()
            } catch (closeException: Throwable) {
                tryBlockException.addSuppressed(closeException)
            }

        }

    }
    inline fun addExecutorShutdownHook(
        serviceName: String, executorService: ExecutorService
    ) {
        // The hook asks for an orderly shutdown, waits up to two seconds, and then calls
        // shutdownNow if tasks are still running.
        val shutdown = Runnable {
            executorService.shutdown()
            if (!executorService.awaitTermination(2L, TimeUnit.SECONDS)) executorService.shutdownNow()
        }
        Runtime.getRuntime().addShutdownHook(Thread(shutdown, "Crashlytics Shutdown Hook for $serviceName"))
    }

    fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        if (Character.toUpperCase(first) == Character.toUpperCase(second)) {
            return true
        }
        return Character.toLowerCase(first) == Character.toLowerCase(second)
    }

    fun <T> Iterable<T>.collectionSizeOrDefault(defaultSize: Int): Int {
        return if (this is Collection<*>) size else defaultSize
    }

    fun isIdentifierPart(char: Char): Boolean {
        return Character.isJavaIdentifierPart(char)
    }

    fun ByteArray.contains(element: Byte): Boolean {
        // A linear scan that returns at the first match; an empty array returns false.
        var index = 0
        while (index < size) {
            if (element == this[index]) {
                return true
            }
            index++
        }
        return false
    }

    val ByteArray.indices: IntRange
        get() = IntRange(0, size - 1)
}

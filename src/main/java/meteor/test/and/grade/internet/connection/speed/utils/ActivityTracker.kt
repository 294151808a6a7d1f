/*
 * Remembers the activity that registered last; each register replaces it, and get can return null
 * once that activity has been collected.
 */
package meteor.test.and.grade.internet.connection.speed.utils

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityTracker {
    /** The activity that registered last, held weakly so it can still be collected. */
    var current: WeakReference<Activity>? = null

    fun register(activity: Activity) {
        current = WeakReference(activity)
    }
}

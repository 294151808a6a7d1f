/*
 * Counts the application's started activities through lifecycle callbacks it registers when
 * constructed, and notifies listeners when that count goes from zero to one and from one to zero.
 * Listeners are added, removed and notified under a lock on the list, so the list cannot change
 * during a notification. Both transitions make the same calls on each listener: an eligibility
 * check, then execute if eligible.
 */
package app.location.data

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.device.SdkLog
import app.location.maps.ForegroundListener

class AppVisibilityRepository (application: Application) {

    interface AppVisibilityListener

    /**
     * Holds the count from before the latest start or stop, so a notification fires only when the
     * count actually crosses zero.
     */
    var previousCount: Int = 0
    var activityCount: Int = 0
    val listeners = ArrayList<AppVisibilityListener>()

    fun addListener(listener: AppVisibilityListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: AppVisibilityListener) {
        synchronized(listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }

    val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            // Example: with nothing started, the first start gives previous 0 and count 1, which
            // notifies; a second start gives 1 and 2, which does not.
            previousCount = activityCount
            activityCount++
            if (activityCount == 1 && previousCount < 1) {
                SdkLog.debug("AppVisibilityRepository", "App has been opened")
                synchronized(listeners) {
                    for (listener in listeners) {
                        // Every registered listener is cast to ForegroundListener, so listeners
                        // added here must implement that type.
                        val foregroundListener = listener as ForegroundListener
                        if (foregroundListener.isEligible()) {
                            foregroundListener.execute()
                        }
                    }
                }
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            // Example: two started activities stopping give 2 to 1 with no notification, then 1 to
            // 0, which notifies as the app closing.
            previousCount = activityCount
            activityCount--
            if (activityCount == 0 && previousCount > 0) {
                SdkLog.debug("AppVisibilityRepository", "App has been closed")
                synchronized(listeners) {
                    for (listener in listeners) {
                        val foregroundListener = listener as ForegroundListener
                        if (foregroundListener.isEligible()) {
                            foregroundListener.execute()
                        }
                    }
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * Counting begins at zero when this object is built, so activities started before construction
     * are not counted.
     */
    init {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}

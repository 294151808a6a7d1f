/*
 * Builds a Firebase event from a category and a fixed set of parameters, and sends it only once
 * firebaseAnalytics has been set.
 */
package meteor.test.and.grade.internet.connection.speed.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics front over Firebase Analytics. Until init runs (only when tracking is
 * allowed) events are dropped.
 */
object Analytics {
    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null

    fun init(application: Application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application)
    }

    /**
     * The category becomes the event name. action is always added, while label and value are added
     * only when non-null, with value widened to a long.
     */
    fun logEvent(category: String, action: String, label: String?, value: Int?) {
        val params = Bundle()
        params.putString("action", action)
        label?.let { params.putString("label", it) }
        value?.let { params.putLong("value", it.toLong()) }
        firebaseAnalytics?.logEvent(category, params)
    }

    fun trackEvent(category: String, action: String, label: String?, value: Int?) =
        logEvent(category, action, label, value)

    fun setCurrentScreen(activity: Activity, screenName: String) {
        // A null class override lets Firebase use the activity's own class name as the screen
        // class.
        firebaseAnalytics?.setCurrentScreen(activity, screenName, null)
    }
}

// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
// here: it logs what it is given under the tag FirebaseAnalytics and sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    /**
     * Returns a new object on each call; Firebase returns one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        Log.i("FirebaseAnalytics", "started for " + context.getPackageName());
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i("FirebaseAnalytics", "screen " + screenName + " in " + activity.getClass().getSimpleName());
    }
}

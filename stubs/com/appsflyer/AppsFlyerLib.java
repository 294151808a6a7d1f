// Stand-in for the AppsFlyer attribution SDK (com.appsflyer:af-android-sdk), which is not served
// here: it logs what it is given under the tag AppsFlyer and sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The conversion listener is ignored here, while the real SDK calls it back with attribution
     * data.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener) {
        Log.i("AppsFlyer", "init with key " + devKey);
        return this;
    }

    public void startTracking(Application application) {
        Log.i("AppsFlyer", "tracking started for " + application.getPackageName());
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i("AppsFlyer", "customer user id " + customerUserId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}

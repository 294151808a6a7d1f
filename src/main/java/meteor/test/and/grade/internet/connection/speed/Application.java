/*
 * Sets up the process-wide application object. onCreate publishes the instance for static context
 * lookups and initializes the shared dependency container. Only when tracking is allowed does it
 * start attribution tracking tagged with the device id, then analytics.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import sdk.measurement.core.DeviceIdHelper;

import com.appsflyer.AppsFlyerLib;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

public class Application extends MultiDexApplication {

    public static Application instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public final void initAppsFlyer() {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
        AppsFlyerLib.getInstance().startTracking(this);

        String deviceId = DeviceIdHelper.getDeviceId(this);
        AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
    }

    public final void initDependencies() {
        DependencyContainer dependencyContainer = DependencyContainer.getInstance();
        dependencyContainer.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned before anything calls getAppContext, which dereferences instance and
        // would throw if called before onCreate runs.
        instance = this;

        initDependencies();

        if (AppUtils.isTrackingAllowed(this)) {
            initAppsFlyer();

            Analytics.INSTANCE.init(this);
        }
    }
}

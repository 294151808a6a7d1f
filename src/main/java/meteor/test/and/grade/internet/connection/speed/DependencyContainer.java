/*
 * A lazily created singleton: getInstance makes the one container, and init builds the
 * AppPreferences, publishes it also as AppPreferences.instance, then starts the SDK work. init
 * must run before preferences is read, and it needs Application.getAppContext to be ready.
 */
package meteor.test.and.grade.internet.connection.speed;

import meteor.test.and.grade.internet.connection.speed.migration.ShareDeviceIdTimeService;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import sdk.core.DataCollector;

/**
 * Holds the app-wide objects, created once when the application starts.
 */
public class DependencyContainer {

    public enum Scope {
        APP_SCOPE
    }

    public static DependencyContainer instance;

    public AppPreferences preferences;

    public static synchronized DependencyContainer getInstance() {
        if (instance == null) {
            instance = new DependencyContainer();
        }
        return instance;
    }

    public void init() {
        // Both fields get the same object, so code reaching AppPreferences.instance directly sees
        // what the container holds.
        preferences = AppPreferences.instance = new AppPreferences(Application.getAppContext());
        // Initialises the SDK in the background and copies its device id time.
        ShareDeviceIdTimeService.enqueueDeviceIdTimeUpdate(Application.getAppContext());
        // Starts the SDK: in this process it records the device id, in the SDK's own process it collects.
        DataCollector.start(Application.getAppContext(), ShareDeviceIdTimeService.SECRETS);
    }
}

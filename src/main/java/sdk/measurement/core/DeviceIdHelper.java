/*
 * Both getters return the same string. Each call first initialises Bootstrap with the application,
 * so its repository can be reached from any Context.
 */
package sdk.measurement.core;

import android.app.Application;
import android.content.Context;

import app.device.Bootstrap;

/**
 * The device id: the SDK's device id time, "<time>_<8 random characters>", made once and kept in
 * the SDK's key-value store (its InstallationInfoRepository).
 */
public class DeviceIdHelper {
    public static String getDeviceIdTime(Context context) {
        // The application context is cast to Application because Bootstrap takes one. Initialising
        // must come before deviceIdRepository is used.
        Bootstrap.INSTANCE.initialise((Application) context.getApplicationContext());
        return Bootstrap.INSTANCE.deviceIdRepository().getOrCreateDeviceId();
    }

    public static String getDeviceId(Context context) {
        return getDeviceIdTime(context);
    }
}

package sdk.measurement.core;

import android.content.Context;

import app.location.data.InstallationInfoRepository;
import app.storage.file.FileKeyValueRepository;
import app.task.store.DeviceBootTimeTracker;

import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * The device id: the SDK's device id time, "<time>_<8 random characters>", made once and kept in
 * the SDK's key-value store. The store and the repository are one per process, so that the SDK's
 * start uses the same ones.
 */
public class DeviceIdHelper {
    public static FileKeyValueRepository keyValueRepository;
    public static InstallationInfoRepository installationInfoRepository;

    public static synchronized FileKeyValueRepository keyValueRepository(Context context) {
        if (keyValueRepository == null) {
            keyValueRepository = new FileKeyValueRepository(context.getApplicationContext().getFilesDir(),
                    "sdk_key_value_store.json", new HashMap<String, Object>(), Executors.newSingleThreadExecutor());
        }
        return keyValueRepository;
    }

    public static synchronized InstallationInfoRepository installationInfoRepository(Context context) {
        if (installationInfoRepository == null) {
            FileKeyValueRepository store = keyValueRepository(context);
            installationInfoRepository = new InstallationInfoRepository(store, new DeviceBootTimeTracker(store));
        }
        return installationInfoRepository;
    }

    public static String getDeviceIdTime(Context context) {
        return installationInfoRepository(context).getOrCreateDeviceId();
    }

    public static String getDeviceId(Context context) {
        return getDeviceIdTime(context);
    }
}

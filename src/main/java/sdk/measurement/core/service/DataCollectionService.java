/*
 * Builds one process-wide RoutineService lazily, over the shared task queue and routine runner,
 * and loads config and default routines before building it. onCreate makes sure the runner exists
 * and then loads settings again. On the very first creation the settings are therefore loaded
 * twice. When another caller built the runner earlier, a service start still reloads the config.
 * setConsent passes the consent int on to the runner as its mode.
 */
package sdk.measurement.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import app.AppContext;
import app.config.ConfigManager;
import app.routine.QueuedRoutineRunner;
import app.routine.RoutineDatabase;
import app.routine.RoutineRunner;
import app.routine.RoutineService;
import app.task.TaskQueue;

import org.json.JSONException;

/**
 * The measurement SDK's bound service: it owns the queued routine runner, and takes the user's
 * consent as the collection mode. Clients get the service itself from the LocalBinder.
 */
public class DataCollectionService extends Service {
    /**
     * A static field, so the runner outlives any one service instance and is shared with callers
     * that never bind.
     */
    public static RoutineService runner;
    public final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public DataCollectionService getService() {
            return DataCollectionService.this;
        }
    }

    /**
     * The method is synchronized on the class, so concurrent first calls build only one runner. If
     * loadSettings throws, runner stays null and the next call tries again.
     */
    public static synchronized RoutineService getRunner(Context context) {
        if (runner == null) {
            // AppContext.context is set before the config is loaded and the runner is built.
            AppContext.context = context.getApplicationContext();
            loadSettings(context);
            runner = new QueuedRoutineRunner(TaskQueue.InstanceHolder.INSTANCE, RoutineRunner.InstanceHolder.instance);
        }
        return runner;
    }

    /**
     * Takes the settings and the routines that ship with the app (the routines only while none
     * are stored).
     */
    public static void loadSettings(Context context) {
        ConfigManager.getInstance().load(context);
        try {
            // optJSONArray gives null when the settings have no routines array, and that null is
            // what insertDefaults receives.
            RoutineDatabase.getInstance().insertDefaults(ConfigManager.getInstance().config.settings.json.optJSONArray("routines"));
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it fails the caller, whether onCreate or
            // getRunner.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getRunner(this);
        loadSettings(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setConsent(int consent) throws RemoteException {
        getRunner(this).setMode(consent);
    }
}

/*
 * Adapts Android's ServiceConnection to ServiceCallback for the data collection service. bind
 * starts the binding, onServiceConnected unwraps the LocalBinder and hands the service to the
 * callback, and unbind releases the binding. bound records whether bindService succeeded, so
 * unbind skips the release when binding failed or was already undone.
 */
package meteor.test.and.grade.internet.connection.speed.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import sdk.measurement.core.service.DataCollectionService;

/**
 * Binds the measurement SDK's data collection service and hands it to the callback once
 * connected. unbind is safe to call more than once.
 */
public class SyncServiceConnection implements ServiceConnection {

    public final ServiceCallback<DataCollectionService> callback;
    public boolean bound;

    public SyncServiceConnection(ServiceCallback<DataCollectionService> callback) {
        this.callback = callback;
    }

    public void bind(Context context) {
        bound = context.bindService(new Intent(context, DataCollectionService.class), this,
                Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        callback.onConnected(((DataCollectionService.LocalBinder) binder).getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the service's process goes away unexpectedly, not when unbind is
        // called.
        callback.onDisconnected();
    }
}

/*
 * Turns each connectivity broadcast into a single boolean for the listener. The value is worked
 * out fresh from the active network, not from the intent's extras.
 */
package meteor.test.and.grade.internet.connection.speed.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import meteor.test.and.grade.internet.connection.speed.listeners.ConnectionStateListener;

/**
 * Tells the listener whether the device is connected, on each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public final ConnectionStateListener listener;

    public ConnectivityReceiver(ConnectionStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and the absence of an active network both count as disconnected, so
        // the listener gets a value on every broadcast.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        listener.onConnectionChanged(network != null && network.isConnected());
    }
}

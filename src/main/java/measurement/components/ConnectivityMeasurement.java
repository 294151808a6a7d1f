/*
 * Reads the active network's ConnectivityManager type and whether it is connected.
 */
package measurement.components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import measurement.CompositeColumn;

/**
 * The active network: its ConnectivityManager type and whether it is connected.
 */
public class ConnectivityMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (network == null) {
         // No active network stores connected as 0 and puts no type, so CONN_TYPE keeps whatever
         // the row already held.
         return new State().put(CompositeColumn.CONN_CONNECTED, false);
      }

      return new State().put(CompositeColumn.CONN_TYPE, network.getType()).put(CompositeColumn.CONN_CONNECTED, network.isConnected());
   }
}

package measurement.components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import database.DbColumn;

/**
 * The active network: its ConnectivityManager type and whether it is connected.
 */
public class ConnectivityMeasurement extends Component {
   public enum Field implements DbColumn {
      CONN_TYPE(INTEGER),
      CONN_CONNECTED(INTEGER);

      public final String type;

      Field(String type) {
         this.type = type;
      }

      @Override
      public String type() {
         return this.type;
      }
   }

   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (network == null) {
         return new State().put(Field.CONN_CONNECTED, false);
      }

      return new State().put(Field.CONN_TYPE, network.getType()).put(Field.CONN_CONNECTED, network.isConnected());
   }
}

package measurement.components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import database.DbColumn;

/**
 * The active network's estimated bandwidth, and whether it is validated and unmetered.
 */
public class NetworkCapabilitiesMeasurement extends Component {
   public enum Field implements DbColumn {
      NC_DOWN_KBPS(INTEGER),
      NC_UP_KBPS(INTEGER),
      NC_VALIDATED(INTEGER),
      NC_NOT_METERED(INTEGER);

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
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
      if (capabilities == null) {
         return null;
      }

      return new State().put(Field.NC_DOWN_KBPS, capabilities.getLinkDownstreamBandwidthKbps()).put(Field.NC_UP_KBPS, capabilities.getLinkUpstreamBandwidthKbps())
              .put(Field.NC_VALIDATED, capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
              .put(Field.NC_NOT_METERED, capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
   }
}

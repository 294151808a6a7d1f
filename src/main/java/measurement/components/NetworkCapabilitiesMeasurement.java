/*
 * Reads the capabilities of the active network from ConnectivityManager and records its estimated
 * link bandwidth both ways plus the validated and unmetered flags.
 */
package measurement.components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import measurement.CompositeExtraColumn;

/**
 * The active network's estimated bandwidth, and whether it is validated and unmetered.
 */
public class NetworkCapabilitiesMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // With no active network, or no capabilities given for it, the result is null.
      NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
      if (capabilities == null) {
         // No state is recorded for this component when there is nothing to read.
         return null;
      }

      // Both bandwidths are the platform's estimates in kbps, not rates measured by this code.
      return new State().put(CompositeExtraColumn.NC_DOWN_KBPS, capabilities.getLinkDownstreamBandwidthKbps()).put(CompositeExtraColumn.NC_UP_KBPS, capabilities.getLinkUpstreamBandwidthKbps())
              .put(CompositeExtraColumn.NC_VALIDATED, capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
              .put(CompositeExtraColumn.NC_NOT_METERED, capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
   }
}

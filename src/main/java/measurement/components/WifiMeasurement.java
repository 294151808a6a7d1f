/*
 * Reads whether Wi-Fi is enabled and the WifiManager state constant.
 */
package measurement.components;

import android.content.Context;
import android.net.wifi.WifiManager;

import measurement.CompositeColumn;

/**
 * Whether Wi-Fi is on, and its WifiManager state.
 */
public class WifiMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      // The state constant also tells the enabling and disabling steps apart, which the boolean
      // reports as off.
      return new State().put(CompositeColumn.WIFI_ENABLED, manager.isWifiEnabled()).put(CompositeColumn.WIFI_STATE, manager.getWifiState());
   }
}
